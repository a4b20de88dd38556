/*
 * Adapter for a grid of PictureDescriptor cells. A file cell shows its own thumbnail and a check
 * mark when its path is marked checked; a group cell shows its first child's thumbnail. Check
 * state sits in a map keyed by file path. setCheckState does not refresh the grid, so a mark
 * appears only on the next getView for that cell. Thumbnails are loaded synchronously, bounded to
 * 240 by 240.
 */
package com.lorredor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredor.util.BitmapManager;
import com.lorredor.util.LogUtility;
import com.velterex.xzt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PictureGridAdapter extends BaseAdapter {

	private BitmapManager bitmapManager;
	private ArrayList<PictureDescriptor> data;
	private Context context;
	/**
	 * A path with no entry counts as unchecked.
	 */
	private HashMap<String ,Boolean> fileCheckStates;
	
	public PictureGridAdapter(Context context){
		this.context = context;
		bitmapManager = BitmapManager.getInstance();
		fileCheckStates = new HashMap<String ,Boolean>();
	}
	
	public void setData(ArrayList<PictureDescriptor> data){
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void setCheckState(String key ,boolean checked){
		fileCheckStates.put(key, checked);
	}
	
	public Boolean getCheckState(String key){
		return fileCheckStates.get(key);
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.picture_descriptor, null);
			holder = new ViewHolder();
			holder.fileImg = (ImageView) convertView.findViewById(R.id.file_img);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.fileImg.getLayoutParams();
			// The image height is a third of the screen width, e.g. 360 for a 1080-wide screen.
			param.height = BitmapManager.screenWidth / 3;
			holder.fileImg.setLayoutParams(param);
			holder.countTxt = (TextView) convertView.findViewById(R.id.child_count_txt);
			holder.fileCheckImg = (ImageView) convertView.findViewById(R.id.file_check_img);
		}else{
			// The holder comes from the tag set at the end of each call, so new and recycled views
			// both carry one.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.descriptor =  data.get(position);
		String path ;
		final int maxHeight = 240;
		final int maxWidth = 240;
		if(holder.descriptor.isFile()){
			LogUtility.LOGI("chenfei", "it is a file");
			path = holder.descriptor.getFilePath();
			holder.countTxt.setVisibility(View.GONE);
			holder.fileCheckImg.setVisibility(View.VISIBLE);
			// The mark is shown only when the map holds true for this path; null from a never-set
			// path hides it.
			if(getCheckState(path) != null && getCheckState(path)){
				holder.fileCheckImg.setVisibility(View.VISIBLE);
			}else{
				holder.fileCheckImg.setVisibility(View.GONE);
			}
		}else{
			// A non-file node has at least one child, so get(0) is safe here, and its first
			// child's path serves as the thumbnail.
			path = holder.descriptor.getChilds().get(0).getFilePath();
			LogUtility.LOGI("chenfei", "it is a directory");
			holder.countTxt.setText(Integer.toString(holder.descriptor.getChildCount()));
			holder.fileCheckImg.setVisibility(View.GONE);
			holder.countTxt.setVisibility(View.GONE);
		}
		// The path is used both as the cache key and as the file to decode.
		Bitmap bitmap = bitmapManager.loadBitmapToMemory(path, path, maxWidth, maxHeight);
		// If decoding returns null the background is left as it was, so a recycled cell keeps its
		// previous picture.
		if(bitmap != null){
			Drawable drawable = new BitmapDrawable(bitmap);
			holder.fileImg.setBackgroundDrawable(drawable);
		}
		convertView.setTag(holder);
		return convertView;
	}

	public class ViewHolder{
		public ImageView fileImg;
		public TextView countTxt;
		public PictureDescriptor descriptor;
		public boolean isChecked = false;
		public ImageView fileCheckImg;
	}
}
