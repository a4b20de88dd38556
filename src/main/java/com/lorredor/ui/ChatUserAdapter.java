/*
 * Binds a list of ChatUser to list rows, optionally under a fixed header view at position 0. With
 * a non-null boundView every data index is shifted by one: getCount adds one and getView reads
 * datas[position - 1], while getItem indexes datas directly, so callers subtract the header
 * themselves. setData swaps in the caller's list, addData appends and clear empties the current
 * list, each followed by a redraw. Rows reuse a tagged ViewHolder and load avatars through
 * ImageUtils.
 */
package com.lorredor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredor.model.ChatUser;
import com.lorredor.util.ImageUtils;
import com.lorredor.util.TextUtil;
import com.velterex.xzt.R;

import java.util.ArrayList;
import java.util.List;

public class ChatUserAdapter extends BaseAdapter {

    private Context context;
    private List<ChatUser> datas;
    private View boundView;
    private ImageUtils imageUtils;

    public ChatUserAdapter(Context context,View boundView) {
        this.context = context;
        this.boundView = boundView;
        datas = new ArrayList<>();
        imageUtils = new ImageUtils(context);
    }

    public void setData(List<ChatUser> data)
    {
        // The caller's list itself is kept, so later clear or addData calls change that same list.
        datas = data;
        notifyDataSetChanged();
    }

    public void clear()
    {
        datas.clear();
        notifyDataSetChanged();
    }

    public void addData(List<ChatUser> data)
    {
        // A null page is ignored and causes no redraw.
        if(data != null)
        {
            datas.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Three users with a header give a count of 4; without a header, 3.
        return boundView == null ? datas.size() : datas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header is returned as it is and never bound as a user row.
        if(position == 0 && boundView != null)
           return boundView;
        ViewHolder holder;
        // Views without a holder tag are inflated fresh instead of being cast to a holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_user,null);
            holder = new ViewHolder();
            holder.avatarImg = (ImageView) convertView.findViewById(R.id.avatar_img);
            holder.nameTxt = (TextView) convertView.findViewById(R.id.name_txt);
            holder.ageTxt = (TextView) convertView.findViewById(R.id.age_txt);
            holder.descriptionTxt = (TextView) convertView.findViewById(R.id.description_txt);
            holder.lablePanel = (LinearLayout) convertView.findViewById(R.id.label_panel);
            holder.genderImg = (ImageView) convertView.findViewById(R.id.gender_img);
            holder.genderPanel = (LinearLayout) convertView.findViewById(R.id.gender_panel);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChatUser user = null;
        if(boundView == null)
        {
            user = datas.get(position);
        }
        else
        {
            // With a header, position 1 shows datas[0].
            user = datas.get(position - 1);
        }
        holder.nameTxt.setText(user.getName());
        holder.descriptionTxt.setText(user.getSummary());
        // An empty age is shown as 0.
        if (TextUtil.isEmpty(user.getAge())) {
            holder.ageTxt.setText("0");
        } else {
            holder.ageTxt.setText(user.getAge());
        }
        // Sex 0 and any unrecognised value hide the gender badge; 1 and 2 pick the icon and
        // background.
        if (user.getSex().equals("0")) {
            holder.genderPanel.setVisibility(View.GONE);
        } else if (user.getSex().equals("1")) {
            holder.genderPanel.setVisibility(View.VISIBLE);
            holder.genderImg.setImageResource(R.drawable.ic_male);
            holder.genderPanel.setBackgroundResource(R.drawable.blue_rect_bgn);
        } else if (user.getSex().equals("2")) {
            holder.genderPanel.setVisibility(View.VISIBLE);
            holder.genderImg.setImageResource(R.drawable.ic_female);
            holder.genderPanel.setBackgroundResource(R.drawable.purple_round_rect);
        }
        else
        {
            holder.genderPanel.setVisibility(View.GONE);
        }
        // Called on every bind, so a recycled row gets the avatar of its new user.
        imageUtils.loadCirclePicture(user.getAvatar(), holder.avatarImg);
        // Tagging after binding lets the next reuse of this view skip the findViewById lookups.
        convertView.setTag(holder);
        return convertView;
    }

    private class ViewHolder {
        public ImageView avatarImg;
        public TextView nameTxt;
        public TextView ageTxt;
        public TextView descriptionTxt;
        public LinearLayout lablePanel;
        public ImageView genderImg;
        public LinearLayout genderPanel;
    }
}
