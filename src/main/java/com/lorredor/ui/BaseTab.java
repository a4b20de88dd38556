/*
 * Base for tabs hosted by a BaseActivity: subclasses inflate into content inside getView and wire
 * listeners in init.
 */
package com.lorredor.ui;

import android.view.View;

import com.velterex.xzt.BaseActivity;

public abstract class BaseTab
{

    protected BaseActivity mActivity;
    protected  View content;

    public BaseTab(BaseActivity activity)
    {
        mActivity = activity;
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
