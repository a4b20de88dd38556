/*
 * Backs a list of bank cards: setData swaps in the caller's Bank list and redraws, and getView
 * fills each row's two text views with the card's bank name and account number, reusing recycled
 * rows through a ViewHolder kept in the row's tag.
 */
package com.lorredor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorredor.model.Bank;
import com.velterex.xzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡列表：银行名称和卡号
 */
public class BankAdapter extends BaseAdapter
{

    private Context mContext;
    private List<Bank> datas;

    public BankAdapter(Context context)
    {
        mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list appear on the next
     * redraw; a null list is ignored and the old rows stay.
     */
    public void setData(List<Bank> data)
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
        ViewHolder holder;
        // A new row is inflated only when none is recycled, and its holder is stored in the tag so
        // later reuse skips the findViewById lookups.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank, null);
            holder.bankTxt = (TextView) convertView.findViewById(R.id.bank_txt);
            holder.accountTxt = (TextView) convertView.findViewById(R.id.account_txt);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Bank bank = datas.get(position);
        holder.bankTxt.setText(bank.bankName);
        holder.accountTxt.setText(bank.accountNo);
        return convertView;
    }

    private class ViewHolder
    {
        public TextView bankTxt;
        public TextView accountTxt;
    }
}
