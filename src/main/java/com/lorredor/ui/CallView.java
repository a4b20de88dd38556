/*
 * Shows a pull-to-refresh, paged list of chat users below a header view from RandomUserView, with
 * a gender filter panel and a local id search box. ChatUserController fetches pages
 * asynchronously, and mCallback appends each page to both the adapter and the userList cache on
 * the UI thread while currentPage and isLastPage track paging. Refresh, gender buttons and
 * load-more all go through filter, which resends the stored gender with the next page number.
 * Typing an id only filters the cached userList and sends no request.
 */
package com.lorredor.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredor.controller.BaseController;
import com.lorredor.controller.ChatUserController;
import com.lorredor.model.ChatUser;
import com.lorredor.util.TextUtil;
import com.lorredor.view.OnRefreshListener;
import com.lorredor.view.RefreshListView;
import com.velterex.xzt.MainActivity;
import com.velterex.xzt.R;
import com.velterex.xzt.SpaceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 来电，实时聊天展示界面
 */
public class CallView extends BaseUi implements View.OnClickListener
{

    /**
     * Each successful page load increments currentPage, so it always holds the last loaded page
     * number.
     */
    private ChatUserController mController; //数据控制器
    private static final String DATA_URL = "http://api.example/index.php/Api/User/users";
    private ChatUserAdapter mAdapter; //业务数据适配器
    private RefreshListView chatUserList; //可刷新的网络数据展示列表
    private RandomUserView randomUserView; //头像环绕视图
    private TextView filterTxt; //过滤文字
    private ImageView filterImg; //过滤图标
    private LinearLayout filterPanel; //过滤面板
    private TextView clickBtn; //背景点击区域
    //当前请求到的id
    private int currentPage = 0;
    //是否是最后一页
    private boolean isLastPage = false;
    //当前筛选的性别
    private String currentGender = "";
    //id输入面板
    private LinearLayout idPanel;
    //id输入框
    private EditText idEdt;
    //缓存userList
    private ArrayList<ChatUser> userList = new ArrayList<>();

    //回调对象
    private BaseController.Callback mCallback = new BaseController.Callback<ChatUser>() {
        // Single-object results are ignored; this view consumes only list pages.
        @Override
        public void onSuccess(ChatUser data) {

        }

        @Override
        public void onSuccess(final List<ChatUser> data)
        {
            // The adapter, page counter, cache and refresh state are updated together in one task
            // on the UI thread, since Android views and adapters may only be touched there.
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Pages accumulate rather than replace: after the first load and one load-more
                    // the adapter holds both pages.
                    mAdapter.addData(data);
                    // Advances the page only after data arrives, so filter asks for currentPage + 1
                    // next time.
                    currentPage++;
                    //更新缓存
                    userList.addAll(data);
                    //在这里实现一步，特否则最后一次刷新后会一直是刷新状态
                    chatUserList.onRefreshFinish();
                }
            });
        }

        @Override
        public void onFailed(String msg)
        {
            // Any failure sets isLastPage, so later load-more gestures only close the loading
            // state until a refresh or a gender button clears the flag.
            isLastPage = true;
            //在这里实现一步，特否则最后一次刷新后会一直是刷新状态
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    chatUserList.onRefreshFinish();
                }
            });
        }
    };



    public CallView(MainActivity activity)
    {
        super(activity);
        // The controller is bound to DATA_URL once; every request from this view goes there with
        // different params.
        mController = new ChatUserController(DATA_URL,activity);
    }

    @Override
    public View getView()
    {
        // content doubles as the init-once flag, so the listeners and the first request are set up
        // only on the first call.
        if(content == null)
        {
            content = LayoutInflater.from(mActivity).inflate(R.layout.view_call, null);
            init();
        }
        return content;

    }

    /**
     * 更新数据
     */
    private void filter(String type)
    {
        // Stored so refresh and load-more repeat the same gender filter.
        currentGender = type;
        Map<String, String> params = new HashMap<>();
        // An empty type means all users: the sex parameter is left out instead of being sent
        // empty.
        if(!TextUtil.isEmpty(type))
        {
            params.put("sex", type);
        }
        // Asks for the page after the last loaded one: after a reset to 0 this sends page_no 1,
        // after two successful loads it sends 3.
        params.put("page_no", Integer.toString(currentPage + 1));
        mController.getAsynData(params, mCallback);
    }

    protected void init()
    {
        //获取数据
        Map<String, String> params = new HashMap<>();
        // This first request carries neither page_no nor sex; its success still raises currentPage
        // from 0 to 1, so the next load-more asks for page 2.
        mController.getAsynData(params, mCallback);
        //注意，这里初始化顺序不能乱
        randomUserView =  new RandomUserView(mActivity);
        // The adapter shows randomUserView's view as its position-0 header, so RandomUserView must
        // exist before the adapter is built.
        mAdapter = new ChatUserAdapter(mActivity,randomUserView.getView());

        //初始化数据视图，注意和randomUserView不能新建多个实例
        chatUserList = (RefreshListView) content.findViewById(R.id.chat_user_list);
        chatUserList.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                //下拉刷新，从第一页重新加载
                currentPage = 0;
                isLastPage = false;
                // Clearing adapter and cache before reloading keeps page 1 from being appended
                // after stale rows.
                mAdapter.clear();
                userList.clear();
                filter(currentGender);
            }

            @Override
            public void onLoadMore()
            {
                //翻页加载
                if(idPanel.getVisibility() == View.VISIBLE)
                {
                    idPanel.setVisibility(View.GONE);
                    // Clearing the text fires afterTextChanged, so filterLocal gets an empty id
                    // and puts the full cached list back before the new page arrives.
                    idEdt.setText("");
                }
                if(isLastPage)
                {
                    // Past the last page no request is sent, but the loading state still has to be
                    // ended here.
                    chatUserList.onRefreshFinish();
                }
                else
                {
                    filter(currentGender);
                }
            }
        });


        chatUserList.setAdapter(mAdapter);
        chatUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so list position p maps to adapter item p - 1; tapping
                // position 3 opens the third user.
                if(position >= 1)
                {
                    ChatUser user = (ChatUser) mAdapter.getItem(position - 1);
                    Intent intent = new Intent();
                    intent.setClass(mActivity,SpaceActivity.class);
                    // SpaceActivity receives the chosen user's id under the userId extra.
                    intent.putExtra("userId",user.getId());
                    mActivity.startActivity(intent);
                }
            }
        });

        LinearLayout filterBtn = (LinearLayout) content.findViewById(R.id.filter_btn);
        LinearLayout searchBtn = (LinearLayout) content.findViewById(R.id.search_btn);
        filterTxt = (TextView) content.findViewById(R.id.filter_txt);
        filterImg= (ImageView) content.findViewById(R.id.filter_img);
        idEdt = (EditText) content.findViewById(R.id.id_edt);
        // Each edit re-filters the cached users locally with the full current text.
        idEdt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                filterLocal(s.toString());
            }
        });
        idPanel = (LinearLayout) content.findViewById(R.id.id_panel);
        TextView allBtn = (TextView) content.findViewById(R.id.all_btn);
        TextView femaleBtn = (TextView) content.findViewById(R.id.female_btn);
        TextView maleBtn = (TextView) content.findViewById(R.id.male_btn);
        // clickBtn is the background area shown while the filter panel is open; tapping it closes
        // the panel.
        clickBtn = (TextView) content.findViewById(R.id.click_btn);
        allBtn.setOnClickListener(this);
        femaleBtn.setOnClickListener(this);
        maleBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        clickBtn.setOnClickListener(this);
        filterPanel = (LinearLayout) content.findViewById(R.id.filter_panel);
    }

    /**
     * 使用id作为过滤条件进行过滤
     * @param id
     */
    private void filterLocal(String id)
    {
        // Substring match on the id: typing 12 keeps ids 12, 112 and 1203.
        if(!TextUtil.isEmpty(id))
        {
            ArrayList<ChatUser> tmpList = new ArrayList<>();
            for(ChatUser user : userList)
            {
                if(user.getId().contains(id))
                {
                    tmpList.add(user);
                }
            }
            mAdapter.setData(tmpList);
        }
        else
        {
            //传入副本，避免适配器与缓存共用同一个列表
            mAdapter.setData(new ArrayList<>(userList));
        }
    }

    @Override
    public void onClick(View v)
    {
        // Gender buttons reset paging and both lists, close the panel and reload from page 1; the
        // filter and search buttons only toggle visibility.
        switch(v.getId())
        {
            case R.id.male_btn:
                //男
                filterTxt.setText("在线(男)");
                filterPanel.setVisibility(View.GONE);
                clickBtn.setVisibility(View.GONE);
                filterImg.setImageResource(R.drawable.ic_arrow_down);
                currentPage = 0;
                isLastPage = false;
                mAdapter.clear();
                userList.clear();
                // Sex value 1 goes with the male button; ChatUserAdapter draws the same value with
                // the male icon.
                filter("1");
                break;
            case R.id.search_btn:
                //搜索图标点击
               if(idPanel.getVisibility() == View.VISIBLE)
               {
                   idPanel.setVisibility(View.GONE);
                   // Closing the search box empties it, which restores the full cached list
                   // through filterLocal.
                   idEdt.setText("");
               }
               else
               {
                   idPanel.setVisibility(View.VISIBLE);
               }
                break;
            case R.id.female_btn:
                filterTxt.setText("在线(女)");
                filterPanel.setVisibility(View.GONE);
                clickBtn.setVisibility(View.GONE);
                filterImg.setImageResource(R.drawable.ic_arrow_down);
                currentPage = 0;
                isLastPage = false;
                mAdapter.clear();
                userList.clear();
                // Sex value 2 goes with the female button, matching the adapter's female icon.
                filter("2");
                break;
            case R.id.click_btn:
                filterPanel.setVisibility(View.GONE);
                filterImg.setImageResource(R.drawable.ic_arrow_down);
                clickBtn.setVisibility(View.GONE);
                break;
            case R.id.all_btn:
                filterTxt.setText("在线(全部)");
                filterPanel.setVisibility(View.GONE);
                clickBtn.setVisibility(View.GONE);
                filterImg.setImageResource(R.drawable.ic_arrow_down);
                currentPage = 0;
                isLastPage = false;
                mAdapter.clear();
                userList.clear();
                // An empty string drops the sex parameter, so all users are listed.
                filter("");
                break;
            case  R.id.filter_btn:
                // The arrow icon and the background click area follow the panel's visibility in
                // both directions.
                if(filterPanel.getVisibility() == View.VISIBLE)
                {
                    filterPanel.setVisibility(View.GONE);
                    filterImg.setImageResource(R.drawable.ic_arrow_down);
                    clickBtn.setVisibility(View.GONE);
                }
                else
                {
                    filterPanel.setVisibility(View.VISIBLE);
                    filterImg.setImageResource(R.drawable.ic_arrow_up);
                    clickBtn.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }



}
