package com.velterex.xzt;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.lorredor.ui.PictureAdapter;
import com.lorredor.view.MyViewPager;

import java.util.ArrayList;

/**
 * Shows the image list passed under KEY_IMAGES in a pager, opening at KEY_POSITION, loading each
 * picture when its page is selected.
 */
public class ViewPictureActivity extends BaseActivity {

	public static final String KEY_IMAGES = "images";
	public static final String KEY_POSITION = "position";
	private ArrayList<String> images;

	private LinearLayout picturePanel;
	private MyViewPager picturePager;
	private PictureAdapter mPictureAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_picture);
		images = getIntent().getStringArrayListExtra(KEY_IMAGES);
		init();
	}

	@Override
	protected void init() {
		// super.init() is not called here; only the back control, pager and pictures are set up.
		initBack();
		initImage();
		showPictures();
	}

	private void initImage() {
		picturePanel = (LinearLayout) findViewById(R.id.picture_panel);
		picturePager = (MyViewPager) findViewById(R.id.tab_content);

		picturePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pictures load only when a page is selected, so the first page shown is loaded
				// explicitly when the adapter is created.
				showPicture(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void showPictures() {
		picturePanel.setVisibility(View.VISIBLE);
		// The guard makes repeat calls only show the panel again without rebuilding the adapter.
		if (mPictureAdapter == null) {
			mPictureAdapter = new PictureAdapter(this, images);
			picturePager.setAdapter(mPictureAdapter);
			picturePager.setCurrentItem(getIntent().getIntExtra(KEY_POSITION, 0));
			showPicture(picturePager.getCurrentItem());
		}
	}

	private void showPicture(int position) {
		mPictureAdapter.loadPicture(position);
	}

}
