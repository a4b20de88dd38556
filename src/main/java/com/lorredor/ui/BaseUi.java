/*
 * Base for views hosted by MainActivity; the constructor stores the activity and gets the
 * UserManager instance for it, so subclasses can use mUserManager from init onward.
 */
package com.lorredor.ui;

import android.view.View;

import com.lorredor.util.UserManager;
import com.velterex.xzt.MainActivity;

public abstract class BaseUi 
{
    protected MainActivity mActivity;
    protected View content;
    protected UserManager mUserManager;

    public BaseUi(MainActivity activity)
    {
        mActivity = activity;
        mUserManager = UserManager.getInstance(mActivity);
    }

    /**
     * 返回视图
     */
    public abstract View getView();

    /**
     * 初始化
     */
    protected abstract void init();
}
