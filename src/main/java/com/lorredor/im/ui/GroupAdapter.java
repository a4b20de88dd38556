/*
 * Lays out the group list as a header, one row per group, and an add row. The count is the number
 * of groups plus 2, so 3 groups give 5 rows: 0 is the header, 1 to 3 are groups, and 4 is the add
 * row. With no groups there are just the header and the add row. Three view types keep recycled
 * views matched to their kind.
 */
package com.lorredor.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.lorredor.view.MyTextView;
import com.velterex.xzt.R;

import java.util.List;

/**
 * Group rows under a "群聊" header (row 0, not clickable), then a last row "新建群聊". getItem(i)
 * is group i, so row r shows getItem(r - 1).
 */
public class GroupAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_GROUP = 1;
	private static final int TYPE_ADD = 2;

	private Context mContext;
	private List<EMGroup> groups;

	public GroupAdapter(Context context, List<EMGroup> groups) {
		mContext = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three TYPE_ constants 0..2, so a recycled view always has the kind
		// getView expects.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return TYPE_HEADER;
		// Checked after position 0, so with an empty list row 1 becomes the add row.
		if (position == getCount() - 1)
			return TYPE_ADD;
		return TYPE_GROUP;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only the header is disabled; group rows and the add row can be clicked.
		return position != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_HEADER:
			if (convertView == null) {
				// Turns 10 dp into pixels; a density of 2.0 gives 20 px on each side.
				int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
				TextView header = new MyTextView(mContext);
				header.setPadding(padding, padding, padding, padding);
				header.setTextColor(mContext.getResources().getColor(R.color.gray));
				header.setText("群聊");
				convertView = header;
			}
			return convertView;
		case TYPE_ADD:
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row_add_group, parent, false);
			return convertView;
		default:
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row_group, parent, false);
			// Row positions are shifted by one for the header, so row 1 shows groups.get(0).
			EMGroup group = groups.get(position - 1);
			((TextView) convertView.findViewById(R.id.name)).setText(group.getGroupName());
			((TextView) convertView.findViewById(R.id.message)).setText(group.getDescription());
			return convertView;
		}
	}
}
