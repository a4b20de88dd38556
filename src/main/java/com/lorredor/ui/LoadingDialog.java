/*
 * Wraps a styled dialog that shows the loading layout; showProgress and hideProgress check
 * isShowing first, so calling either one twice in a row has no extra effect.
 */
package com.lorredor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.velterex.xzt.R;

/**
 * 加载中对话框：一个界面只用一个实例，重复显示不会叠加
 */
public class LoadingDialog extends Dialog
{

    private Context mContext;

    public LoadingDialog(Context context)
    {
        super(context, R.style.dialog);
        mContext = context;
        setContentView(R.layout.dialog_loading);
        // Touches outside the dialog do not close it, but the Back key still can, since cancelable
        // is left at its default.
        setCanceledOnTouchOutside(false);
    }

    public void showProgress()
    {
        // A finishing activity has no window to show the dialog in.
        if(mContext instanceof Activity && ((Activity) mContext).isFinishing())
        {
            return;
        }
        if(!isShowing())
        {
            show();
        }
    }

    public void hideProgress()
    {
        if(isShowing())
        {
            dismiss();
        }
    }
}
