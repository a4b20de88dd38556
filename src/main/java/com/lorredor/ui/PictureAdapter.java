/*
 * Builds one page per image path and hands those pages to a ViewPager, downloading each picture
 * only when loadPicture is called for its index. The constructor inflates every page up front
 * through initViews and getView, so the views and pictures lists stay index-aligned with datas.
 * loadPicture starts a thread that downloads the file into the SD card cache, decodes it through
 * the shared BitmapManager, then posts it to the page's ImageView on the UI thread. The context
 * must be an Activity, because the completion callback casts it to one.
 */
package com.lorredor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorredor.util.BitmapManager;
import com.lorredor.util.DownloadWatcher;
import com.lorredor.util.FileManager;
import com.lorredor.util.HttpDownloader;
import com.velterex.xzt.R;

import java.util.ArrayList;

public class PictureAdapter extends PagerAdapter {

	private ArrayList<String> datas;
	private ArrayList<View> views;
	private ArrayList<PictureItem> pictures;
	
	private BitmapManager mBitmapManager;
	private Context mContext;
	
	private HttpDownloader mDownloader;
	
	public PictureAdapter(Context context, ArrayList<String> data){
		this.mContext = context;
		this.datas = data;
		this.views = new ArrayList<View>();
		this.pictures = new ArrayList<PictureItem>();
		this.mBitmapManager = BitmapManager.getInstance();
		this.mDownloader = new HttpDownloader();
		initViews();
	}
	
	
	private void initViews(){		
		for(int i = 0; i < datas.size(); i++){
			// getView also appends to pictures, so after this loop index i in views, pictures and
			// datas all refer to the same image.
			views.add(getView(i ));
		}
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(views.get(position));
		// The page view itself is the key object, which is why isViewFromObject compares by
		// identity.
		return views.get(position);
	}
	
	private View getView(int position){
		
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_image, null);
		ImageView img = (ImageView) v.findViewById(R.id.picture_img);
		PictureItem pictureItem = new PictureItem();
		pictureItem.pictureImg = img;
		pictureItem.idTxt = (TextView) v.findViewById(R.id.id_txt);
		// Shows a one-based counter, so position 2 of 10 items reads "3/10".
		pictureItem.idTxt.setText((position + 1) + "/" + datas.size());
		pictureItem.picturePath = datas.get(position);
		pictureItem.content = v;
		pictures.add(pictureItem);
		return pictureItem.content;
	}
	
	public void loadPicture(final int index){
		final PictureItem item = pictures.get(index);
		// The two flags block a second download while one is running or after one has succeeded;
		// onFailed clears only isLoading, so a later call retries.
		if(!item.isPictureLoad && !item.isLoading){
			final String picture = item.picturePath;
			item.isLoading = true;
			final int slashIndex = picture.lastIndexOf("/");
			String fileName = picture.substring(slashIndex, picture.length());
			final String key = fileName;
			final String filePath = FileManager.getSDCardPath() + "/com.lorredor.xiaoneitong/cache/images/" + fileName;
			item.savePath = filePath;
			new Thread(){
				public void run(){
					mDownloader.downFile(picture, filePath, new DownloadWatcher() {

						@Override
						public void onGetLength(int totalLength) {
						}

						@Override
						public void onGetBytes(int currentLength) {
						}

						@Override
						public void onFailed() {
							item.isLoading = false;
						}

						@Override
						public void onCompleted() {
							item.isLoading = false;
							item.isPictureLoad = true;
							// The bitmap is decoded here, and only setImageBitmap is posted to the
							// UI thread, because views may be touched only there.
							final Bitmap bitmap = mBitmapManager.loadBitmapToMemory(key, item.savePath, false);
							Activity activity = (Activity)mContext;
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									item.pictureImg.setImageBitmap(bitmap);
								}
							});
						}
					});
				}
			}.start();
		}
	}
	
	/**
	 * Per-page record that ties together the page's views, its source and saved paths, and its
	 * load state.
	 */
	private class PictureItem{
		public boolean isPictureLoad = false;
		public View content;
		public ImageView pictureImg;
		public TextView idTxt;
		public String picturePath;
		public String savePath;
		public boolean isLoading = false;
	}
	
}
