/*
 * A styled dialog that lists the name of each Item. A tapped Item goes to the optional
 * OnDataClickListener, and then the dialog dismisses itself. The inner adapter reads the datas
 * field on every call, so setData and setDataHidden only swap that field and notify the adapter to
 * redraw.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velterex.xzt.R;

import java.util.ArrayList;

public class ItemDialog extends Dialog {

	/**
	 * Starts as an empty list, so the dialog shows no rows until setData or setDataHidden is
	 * called.
	 */
	private ArrayList<Item> datas;
	private ItemAdapter mAdapter;

	private OnDataClickListener mListener;
	
	private Context mContext;

	public ItemDialog(Context context) {
		super(context,R.style.dialog);
		mContext = context;
		setContentView(R.layout.item_list);
		datas = new ArrayList<Item>();
		ListView itemList = (ListView) findViewById(R.id.item_list);
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mListener != null) {
					// The listener is called before dismiss and receives the Item from the current
					// datas list at the tapped position.
					mListener.onDataClick(datas.get(position));
				}
				ItemDialog.this.dismiss();
			}
		});

		mAdapter = new ItemAdapter();
		itemList.setAdapter(mAdapter);
	}

	public void setData(ArrayList<Item> data) {
		// Keeps the caller's list itself, not a copy; changes the caller makes show up after the
		// next notifyDataSetChanged.
		datas = data;
		mAdapter.notifyDataSetChanged();
	}
	//无选中
	public void setDataHidden(ArrayList<Item> data) {
		// Does the same as setData: it stores the list and redraws. This adapter never reads
		// Item.isSelected.
		datas = data;
		mAdapter.notifyDataSetChanged();

	}

	public void setOnDataClickListener(OnDataClickListener listener) {
		mListener = listener;
	}

	private class ViewHolder {
		public TextView itemTxt;
	}

	@SuppressWarnings("unused")
	private class ItemAdapter extends BaseAdapter {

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
			// Rows have no ids of their own, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row inflates item_sorted and creates a holder. A recycled row gets its holder
			// back from the tag set further down, which runs for both kinds.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_sorted, null);
				viewHolder = new ViewHolder();
				viewHolder.itemTxt = (TextView) convertView.findViewById(R.id.item_txt);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Item item = datas.get(position);

			viewHolder.itemTxt.setText(item.name);
			
			convertView.setTag(viewHolder);

			return convertView;
		}

	}

	public interface OnDataClickListener {
		public void onDataClick(Item item);
	}

}
