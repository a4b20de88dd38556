/*
 * Scans external storage on a background thread for folders that directly hold JPEG or PNG files
 * and shows them in a grid. Tapping a folder shows its images, and tapping an image checks or
 * unchecks it. currentData is set together with the adapter's data, so click positions index it,
 * and Back from a folder returns to the folder list. Done returns the checked paths, in the order
 * they were checked, as CheckedFile objects.
 */
package com.velterex.xzt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorredor.ui.CheckedFile;
import com.lorredor.ui.PictureDescriptor;
import com.lorredor.ui.PictureGridAdapter;
import com.lorredor.util.FileManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks pictures from the storage: folders holding images first, then a folder's images, up to
 * "count_key" - "size_key" of them checked; returns them under "file_path_key".
 */
public class FileImportActivity extends BaseActivity implements View.OnClickListener {

	private PictureGridAdapter mAdapter;
	private ArrayList<PictureDescriptor> folders = new ArrayList<PictureDescriptor>();
	private ArrayList<PictureDescriptor> currentData = folders;
	private ArrayList<String> checkedPaths = new ArrayList<String>();
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_import);
		// With count_key 9 and size_key 3, six more pictures may be checked; a result of 0 or less
		// refuses every new check.
		maxCount = getIntent().getIntExtra("count_key", 1) - getIntent().getIntExtra("size_key", 0);
		init();
	}

	@Override
	protected void init() {
		super.init("选择图片");
		TextView doneBtn = (TextView) findViewById(R.id.done_btn);
		doneBtn.setOnClickListener(this);
		mAdapter = new PictureGridAdapter(this);
		GridView fileGrid = (GridView) findViewById(R.id.file_grid);
		fileGrid.setAdapter(mAdapter);
		fileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PictureDescriptor descriptor = currentData.get(position);
				if (descriptor.isFile()) {
					toggle(descriptor.getFilePath());
				} else {
					showData(descriptor.getChilds());
				}
			}
		});
		scan();
	}

	private void scan() {
		showProgress();
		new Thread() {
			public void run() {
				final ArrayList<PictureDescriptor> result = new ArrayList<PictureDescriptor>();
				scanDir(new File(FileManager.getSDCardPath()), result);
				// The file walk runs off the main thread, and folders is only changed back on the
				// UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgress();
						folders.addAll(result);
						showData(folders);
					}
				});
			}
		}.start();
	}

	/**
	 * Adds a folder node for every directory under dir that directly holds images.
	 */
	private void scanDir(File dir, ArrayList<PictureDescriptor> result) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		PictureDescriptor folder = new PictureDescriptor(dir.getAbsolutePath());
		for (File file : files) {
			if (file.isDirectory()) {
				// Subfolders are scanned before this folder is added, so nested folders appear in
				// the list ahead of the folder that contains them.
				scanDir(file, result);
			} else {
				// Lowercasing first makes the extension check ignore case, so IMG.JPG matches.
				String name = file.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					folder.addChild(new PictureDescriptor(file.getAbsolutePath()));
				}
			}
		}
		if (!folder.isFile()) {
			result.add(folder);
		}
	}

	private void showData(ArrayList<PictureDescriptor> data) {
		currentData = data;
		mAdapter.setData(data);
	}

	private void toggle(String path) {
		// Unchecking is allowed even at the limit; the limit branch returns before redrawing
		// because nothing changed.
		if (checkedPaths.contains(path)) {
			checkedPaths.remove(path);
			mAdapter.setCheckState(path, false);
		} else if (checkedPaths.size() >= maxCount) {
			showToast("最多只能选择" + maxCount + "张图片");
			return;
		} else {
			checkedPaths.add(path);
			mAdapter.setCheckState(path, true);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Back from a folder's images returns to the folder list.
		if (currentData != folders) {
			showData(folders);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done_btn:
			ArrayList<CheckedFile> checkedFiles = new ArrayList<CheckedFile>();
			// checkedPaths spans every folder visited, so picks from several folders are returned
			// together; with nothing checked, an empty list is still returned as RESULT_OK.
			for (String path : checkedPaths) {
				checkedFiles.add(new CheckedFile(path));
			}
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("file_path_key", checkedFiles);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
