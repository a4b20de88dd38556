/*
 * Contact tab with two buttons: guanzhu_btn starts MyAttentionActivity and fensi_btn starts
 * MyFensiActivity. The layout is inflated and its listeners attached only on the first getView
 * call; later calls return the same view.
 */
package com.lorredor.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velterex.xzt.BaseActivity;
import com.velterex.xzt.MyAttentionActivity;
import com.velterex.xzt.MyFensiActivity;
import com.velterex.xzt.R;

public class ContactTab extends BaseTab implements View.OnClickListener
{
    public ContactTab(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    public View getView()
    {
        if(content == null)
        {
            // content is null only before the first call, so it doubles as the init-once flag.
            content = LayoutInflater.from(mActivity).inflate(R.layout.tab_contact, null);
            init();
        }
        return content;
    }

    @Override
    protected void init()
    {
        LinearLayout guanzhuBtn = (LinearLayout) content.findViewById(R.id.guanzhu_btn);
        LinearLayout fensiBtn = (LinearLayout) content.findViewById(R.id.fensi_btn);
        guanzhuBtn.setOnClickListener(this);
        fensiBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // A fresh explicit intent with no extras is built per click; other view ids reach default
        // and start nothing.
        Intent intent = new Intent();
        switch(v.getId())
        {
            case R.id.guanzhu_btn:
                intent.setClass(mActivity, MyAttentionActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.fensi_btn:
                intent.setClass(mActivity,MyFensiActivity.class);
                mActivity.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
