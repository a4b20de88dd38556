/*
 * Shows a list of plain strings as tags, one text view per cell; setData swaps in the caller's
 * list and redraws, ignoring null.
 */
package com.lorredor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velterex.xzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间页的标签网格
 */
public class TagAdapter extends BaseAdapter
{

    private Context mContext;
    private List<String> datas;

    public TagAdapter(Context context)
    {
        mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * Replaces the list by reference rather than appending, so each call shows exactly the given
     * tags.
     */
    public void setData(List<String> data)
    {
        if(data != null)
        {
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
        // Only new cells are inflated; recycled cells are rebound by looking up the text view on
        // every call, since no holder is kept in the tag.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tag, null);
        }
        TextView tagTxt = (TextView) convertView.findViewById(R.id.tag_txt);
        tagTxt.setText(datas.get(position));
        return convertView;
    }
}
