/*
 * Feeds a grid with one image cell per address in its list and starts with an empty list. setData
 * swaps in the caller's list itself, not a copy, and redraws. A null list is ignored and the old
 * data stays.
 */
package com.lorredor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorredor.util.ImageUtils;
import com.velterex.xzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间页的图片网格，每项是一张图片的地址
 */
public class AvatarAdapter extends BaseAdapter
{

    private Context mContext;
    private List<String> datas;
    private ImageUtils imageUtils;

    public AvatarAdapter(Context context)
    {
        mContext = context;
        datas = new ArrayList<>();
        imageUtils = new ImageUtils(context);
    }

    public void setData(List<String> data)
    {
        if(data != null)
        {
            // The caller's list becomes the backing list, so later changes to it show up at the
            // next redraw.
            datas = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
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
        ImageView avatarImg;
        if(convertView == null)
        {
            // Inflated without a parent, so the layout's root parameters are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_avatar_img, null);
        }
        avatarImg = (ImageView) convertView.findViewById(R.id.avatar_img);
        // The image is requested again on every bind, because a recycled cell still holds the
        // previous position's view.
        imageUtils.loadCirclePicture(datas.get(position), avatarImg);
        return convertView;
    }
}
