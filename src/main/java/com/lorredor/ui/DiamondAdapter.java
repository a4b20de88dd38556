/*
 * Shows diamond-to-price rows under a fixed header view at position 0. getCount is always
 * payList.size() + 1, so the header appears even with no rows, and getView maps position p to
 * payList[p - 1]. setData swaps in the caller's list, and rows reuse a tagged holder.
 */
package com.lorredor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorredor.model.DiamondPay;
import com.velterex.xzt.R;

import java.util.ArrayList;

public class DiamondAdapter extends BaseAdapter
{

    private Context context;
    private View bindedView;
    private ArrayList<DiamondPay> payList;

    public DiamondAdapter(Context context, View view)
    {
        this.context = context;
        this.bindedView = view;
        payList = new ArrayList<>();
    }

    /**
     * 设置数据
     * @param data
     */
    public void setData(ArrayList<DiamondPay> data)
    {
        if(data != null)
        {
            // A null list is ignored; otherwise the caller's list replaces the current one and the
            // list redraws.
            payList = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return payList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Indexes payList directly, without the header shift used in getView.
        return payList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(position == 0)
        {
            // The header view is returned unchanged for position 0.
            return bindedView;
        }
        else
        {
            ViewHolder holder;
            // Views without a holder tag are inflated fresh instead of being cast to a holder.
            if(convertView == null || convertView.getTag() == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pay,null);
                holder = new ViewHolder();
                holder.dimondTxt = (TextView) convertView.findViewById(R.id.diamond_amount);
                holder.payTxt = (TextView) convertView.findViewById(R.id.pay_amount);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Position 1 shows payList[0], position 2 shows payList[1].
            DiamondPay pay = payList.get(position - 1);
            // Both amounts are shown as plain decimal integers.
            holder.dimondTxt.setText(Integer.toString(pay.diamondAmount));
            holder.payTxt.setText(Integer.toString(pay.payAmount));
            convertView.setTag(holder);
            return convertView;
        }
    }

    private class ViewHolder
    {
        public TextView dimondTxt;
        public TextView payTxt;
    }
}
