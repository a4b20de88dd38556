/*
 * Dialog with a progress bar and a text label that both show the download progress.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velterex.xzt.R;

/**
 * 下载进度条界面
 */
public class DownloadDialog extends Dialog
{

    private Context mContext;
    private TextView progressTxt;
    private ProgressBar downloadProgress;


    public DownloadDialog(Context context)
    {
        super(context, R.style.dialog);
        mContext = context;
        // The layout must be set before the lookups below, or findViewById finds nothing.
        setContentView(R.layout.dialog_download_progress);
        progressTxt = (TextView) findViewById(R.id.progress_txt);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
    }

    /**
     * 设置进度
     * @param progress
     */
    public void setProgress(int progress)
    {
        downloadProgress.setProgress(progress);
        // The label always repeats the bar's value: 42 shows as 当前下载进度:42%.
        progressTxt.setText("当前下载进度:" + progress + "%");
    }
}
