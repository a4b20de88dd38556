package com.lorredor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velterex.xzt.R;

/**
 * 下拉刷新、滚到底部加载更多的列表。
 * The refresh header and the loading footer are list header/footer views, hidden by a negative top
 * padding. Item clicks are passed on without the refresh header, so listeners get the adapter's
 * positions (0 is the adapter's first row), as CallView counts them.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener
{

    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    // The header follows the finger at half its distance.
    private static final int RATIO = 2;

    private View headerView;
    private View footerView;
    private TextView stateTxt;
    private int headerHeight;
    private int footerHeight;
    /**
     * States go DONE, then PULL or RELEASE while dragging, then REFRESHING, and back to DONE.
     */
    private int state = DONE;
    private boolean isLoadingMore = false;
    // Where the pull started; -1 while the list is not at its top.
    private float startY = -1;
    private OnRefreshListener mListener;

    public RefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.activity_listview_refresh_header, null);
        stateTxt = (TextView) headerView.findViewById(R.id.tv_listview_header_state);
        // measure(0, 0) is an UNSPECIFIED spec, giving the natural height before layout.
        headerView.measure(0, 0);
        headerHeight = headerView.getMeasuredHeight();
        // A top padding of minus its height pulls the header fully out of view.
        headerView.setPadding(0, -headerHeight, 0, 0);
        // Not selectable, so it is never reported as an item click.
        addHeaderView(headerView, null, false);

        footerView = inflater.inflate(R.layout.activity_listview_refresh_footer, null);
        footerView.measure(0, 0);
        footerHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerHeight, 0, 0);
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        mListener = listener;
    }

    /**
     * 刷新或加载完成，收起头部和底部
     */
    public void onRefreshFinish()
    {
        // This ends both a refresh and a load more. The listener must call it after either one, or
        // further pulls and loads stay blocked.
        setState(DONE);
        isLoadingMore = false;
        footerView.setPadding(0, -footerHeight, 0, 0);
    }

    @Override
    public boolean performItemClick(View view, int position, long id)
    {
        return super.performItemClick(view, position - getHeaderViewsCount(), id);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // A row that takes ACTION_DOWN keeps it from onTouchEvent, so the start is noted here too.
        if(ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch(ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // The list may reach its top during the gesture.
                if(startY < 0 && getFirstVisiblePosition() == 0)
                {
                    startY = ev.getY();
                }
                // Pulls are ignored while refreshing or loading more.
                if(startY >= 0 && state != REFRESHING && !isLoadingMore)
                {
                    // Example: a finger 200 px below the start with headerHeight 80 gives distance
                    // 100, RELEASE, and top padding 20.
                    int distance = (int) (ev.getY() - startY) / RATIO;
                    if(distance > 0)
                    {
                        setState(distance >= headerHeight ? RELEASE : PULL);
                        headerView.setPadding(0, distance - headerHeight, 0, 0);
                    }
                    else if(state != DONE)
                    {
                        // Dragging back above the start collapses the header.
                        setState(DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The list ends its own scroll first, so that scroll end is not taken for a load more.
                boolean handled = super.onTouchEvent(ev);
                startY = -1;
                // A pull short of full height snaps back. REFRESHING keeps the header open until
                // onRefreshFinish.
                if(state == RELEASE)
                {
                    setState(REFRESHING);
                    if(mListener != null)
                    {
                        mListener.onRefresh();
                    }
                }
                else if(state == PULL)
                {
                    setState(DONE);
                }
                return handled;
        }
        // Moves also reach the list, so it scrolls along with the pull.
        return super.onTouchEvent(ev);
    }

    private void setState(int newState)
    {
        state = newState;
        switch(state)
        {
            case DONE:
                // Only DONE and REFRESHING set the padding. For PULL and RELEASE, onTouchEvent
                // sets it.
                headerView.setPadding(0, -headerHeight, 0, 0);
                stateTxt.setText("下拉刷新");
                break;
            case PULL:
                stateTxt.setText("下拉刷新");
                break;
            case RELEASE:
                stateTxt.setText("松开刷新");
                break;
            case REFRESHING:
                headerView.setPadding(0, 0, 0, 0);
                stateTxt.setText("正在刷新...");
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // The last adapter row in view means the end is reached (the hidden footer may have no height).
        if(state == DONE && !isLoadingMore && getLastVisiblePosition() >= getCount() - 2)
        {
            // Set before calling out, so further scroll state changes don't fire onLoadMore again.
            isLoadingMore = true;
            footerView.setPadding(0, 0, 0, 0);
            if(mListener != null)
            {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }
}
