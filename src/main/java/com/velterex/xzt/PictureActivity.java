/*
 * Provides a base screen for picking images, either from the camera or from FileImportActivity,
 * and hands the chosen paths to overridable hooks. init wires the camera and gallery buttons to a
 * shared listener, which launches the chosen source for a result and then calls hideButton. For
 * the camera, the target file path is kept in mUploadPhotoPath and saved across recreation,
 * because the result intent is not used to locate the photo. onActivityResult acts only on
 * RESULT_OK and routes the gallery list or the camera path to the matching onGetPicture overload.
 */
package com.velterex.xzt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorredor.ui.CheckedFile;
import com.lorredor.util.FileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PictureActivity extends BaseActivity {

    /**
     * Appended to FileManager.getSDCardPath() to form the folder where camera photos are written.
     */
    public static final String CAMERA_PATH = "/com.lorredor.youjia/camera/";
    /**
     * These request codes tell onActivityResult which launcher a result came from.
     */
    public static final int REQUEST_OPEN_CAMERA = 257;
    public static final int REQUEST_OPEN_GALLERY = 258;
    public static final int REQUEST_CODE_CUT_IMG = 259;

    protected int imageWidth = 600;
    protected int imageHeight = 600;
    private static final String KEY_FILE_PATH = "file_path";

    protected LinearLayout imagePanel;
    /**
     * Holds the path of the file the camera was told to write. It is set in openCamera and read in
     * onActivityResult.
     */
    protected String mUploadPhotoPath;
    /**
     * These are sent to FileImportActivity as "count_key" and "size_key".
     */
    protected int imageNum = 1;
    protected int currentSize = 0;

    /**
     * One listener serves both buttons and dispatches on the view id. hideButton is called only
     * after a launcher has been started.
     */
    private View.OnClickListener imageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gallery_btn:
                    openGallery();
                    hideButton();
                    break;

                case R.id.camera_btn:
                    openCamera();
                    hideButton();
                    break;
            }

        }

    };

    /**
     * This is an empty hook that subclasses can override.
     */
    protected void hideButton() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The path is restored from the saved state so a camera result can still find its file
            // after the activity is recreated.
            mUploadPhotoPath = savedInstanceState.getString(KEY_FILE_PATH);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current camera path is saved so that onCreate can restore it.
        outState.putString(KEY_FILE_PATH, mUploadPhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void init() {
        // This replaces the base init and only wires the two picker buttons.
        initPicture();
    }

    private void initPicture() {
        Button cameraBtn = (Button) findViewById(R.id.camera_btn);
        Button galleryBtn = (Button) findViewById(R.id.gallery_btn);
        cameraBtn.setOnClickListener(imageListener);
        galleryBtn.setOnClickListener(imageListener);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File dir = new File(FileManager.getSDCardPath() + CAMERA_PATH);
        // The folder is created first, because the file created below needs its parent directory
        // to exist.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Every capture gets a new file named from a millisecond timestamp with a .jpg suffix, so
        // earlier photos are not overwritten.
        mUploadPhotoPath = FileManager.getSDCardPath() + CAMERA_PATH + System.currentTimeMillis() + ".jpg";
        File file = new File(mUploadPhotoPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        // EXTRA_OUTPUT tells the camera app to write the image to this file, which is why the
        // result is later read from mUploadPhotoPath.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_OPEN_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setClass(this, FileImportActivity.class);
        intent.putExtra("count_key", imageNum);
        intent.putExtra("size_key", currentSize);
        startActivityForResult(intent, REQUEST_OPEN_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through and none of the hooks are called.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_OPEN_GALLERY:
                    data.getData();
                    // The gallery screen returns CheckedFile items under "file_path_key". Their
                    // paths are copied out in the same order.
                    ArrayList<CheckedFile> checkedFiles = data.getParcelableArrayListExtra("file_path_key");
                    ArrayList<String> imagePaths = new ArrayList<String>();

                    for (CheckedFile checkedFile : checkedFiles) {
                        imagePaths.add(checkedFile.getFilePath());
                    }

                    onGetPicture(imagePaths);
                    break;

                case REQUEST_OPEN_CAMERA:
                    // The camera result carries the stored path, not data from the returned
                    // intent.
                    onGetPicture(mUploadPhotoPath);
                    break;

            }
        }
    }

    /**
     * Subclass hook for a list of image paths from the gallery picker.
     */
    protected void onGetPicture(ArrayList<String> imagePaths) {

    }

    /**
     * Subclass hook for the single photo path from the camera.
     */
    protected void onGetPicture(String imagePath) {

    }
}
