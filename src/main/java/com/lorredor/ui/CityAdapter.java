/*
 * Lists CityModel entries by name, shading selected ones gray and the rest white, and reuses row
 * views through a tagged holder. Selection lives on each CityModel, so the adapter only reads it
 * when binding.
 */
package com.lorredor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorredor.util.CityModel;
import com.velterex.xzt.R;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter
{

    private Context mContext;
    private List<CityModel> datas;

    public CityAdapter(Context context)
    {
        mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * 设置数据源
     */
    public void setData(List<CityModel> data)
    {
        // A null list is ignored, leaving the current data and display unchanged.
        if(data != null)
        {
            datas = data;
            notifyDataSetChanged();
        }
    }

    /**
     * 清除所有选中状态
     */
    public void clearSelection()
    {
        // Only the flags are reset; nothing is notified here, so rows redraw after a later
        // notifyDataSetChanged or setData.
        for(CityModel model : datas)
        {
            model.setSelected(false);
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

        ViewHolder holder;
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city,null);
            holder.cityTxt = (TextView) convertView.findViewById(R.id.name_txt);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        CityModel item = datas.get(position);
        holder.cityTxt.setText(item.getName());
        // Both branches set a background, since a recycled row may still carry the previous city's
        // shade.
        if(item.isSelected())
        {
            holder.cityTxt.setBackgroundResource(R.color.gray);
        }
        else
        {
            holder.cityTxt.setBackgroundResource(R.color.white);
        }
        // The tag is set on every bind so a reused view always carries its holder.
        convertView.setTag(holder);
        return convertView;
    }

    private  class ViewHolder
    {
        public TextView  cityTxt;
    }
}
