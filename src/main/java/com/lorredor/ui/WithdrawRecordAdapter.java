/*
 * Lists withdrawal records under a header view supplied by the caller: addData appends each page
 * of records to one growing list, getCount adds one for the header, and getView shifts positions
 * down by one to index the records. Each record row shows the submit time, the amount with a
 * currency suffix and a status label.
 */
package com.lorredor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorredor.model.WithDraw;
import com.velterex.xzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row 0 is always the bound header view, then one row per withdrawal record.
 */
public class WithdrawRecordAdapter extends BaseAdapter
{

    private Context mContext;
    private View bindedView;
    private List<WithDraw> records;

    public WithdrawRecordAdapter(Context context, View view)
    {
        mContext = context;
        bindedView = view;
        records = new ArrayList<>();
    }

    public void addData(List<WithDraw> data)
    {
        if(data != null)
        {
            // Appends rather than replaces, so pages loaded one after another stack up; nothing
            // here clears older records.
            records.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // With no records the count is 1 and only the header is shown.
        return records.size() + 1;
    }

    /**
     * Takes a raw record index; list positions must be shifted by one for the header.
     */
    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(position == 0)
        {
            // The header is returned as is, whatever convertView was passed in.
            return bindedView;
        }
        ViewHolder holder;
        // A recycled view without a holder tag, which includes a header view that carries no tag,
        // is not reused and a fresh row is inflated instead.
        if(convertView == null || convertView.getTag() == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_withdraw, null);
            holder.timeTxt = (TextView) convertView.findViewById(R.id.time_txt);
            holder.amountTxt = (TextView) convertView.findViewById(R.id.amount_txt);
            holder.stateTxt = (TextView) convertView.findViewById(R.id.state_txt);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // List position 3, for example, shows records.get(2), the third record.
        WithDraw record = records.get(position - 1);
        holder.timeTxt.setText(record.submitTime);
        holder.amountTxt.setText(record.amount + "元");
        // Status "0" is waiting, "1" paid out, anything else refused.
        if("0".equals(record.status))
        {
            holder.stateTxt.setText("处理中");
        }
        else if("1".equals(record.status))
        {
            holder.stateTxt.setText("已到账");
        }
        else
        {
            holder.stateTxt.setText("未通过");
        }
        return convertView;
    }

    private class ViewHolder
    {
        public TextView timeTxt;
        public TextView amountTxt;
        public TextView stateTxt;
    }
}
