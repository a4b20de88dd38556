/*
 * Inflates the diamond view once and lets the user pick one of two payment options, keeping the
 * choice in payWay for the host activity to read through getPayway. Each option click first resets
 * both options and then highlights the picked one, so after any click exactly one is marked.
 * setDiamondNum writes into a view found in init, so getView must be called first.
 */
package com.lorredor.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velterex.xzt.DiamondActivity;
import com.velterex.xzt.R;

public class DiamondView implements View.OnClickListener
{
    private DiamondActivity mActivity;
    private View content;
    private RelativeLayout wechatBtn;
    private RelativeLayout zhifubaoBtn;
    private ImageView wechatCheck;
    private ImageView zhifubaoCheck;
    private TextView diamondNumTxt;

    //支付方式，1是微信，2是支付宝
    private int payWay = 1;

    public DiamondView(DiamondActivity activity)
    {
        mActivity = activity;
    }

    public View getView()
    {
        if(content == null)
        {
            // Inflated only on the first call; later calls return the same view without rewiring
            // listeners.
            content = LayoutInflater.from(mActivity).inflate(R.layout.view_diamond, null);
            init();
        }
        return content;
    }

    private void init()
    {
        wechatBtn = (RelativeLayout) content.findViewById(R.id.wechat_btn);
        zhifubaoBtn = (RelativeLayout) content.findViewById(R.id.zhifubao_btn);
        wechatCheck = (ImageView) content.findViewById(R.id.wechat_check);
        zhifubaoCheck = (ImageView) content.findViewById(R.id.zhibubao_check);
        diamondNumTxt = (TextView) content.findViewById(R.id.diamon_num_txt);

        zhifubaoBtn.setOnClickListener(this);
        wechatBtn.setOnClickListener(this);
    }

    /**
     * 设置钻石数
     * @param num
     */
    public void setDiamondNum(int num)
    {
        // diamondNumTxt is assigned in init, so this needs getView to have run; a value of 250 is
        // shown as 250.
        diamondNumTxt.setText(Integer.toString(num));
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.wechat_btn:
                // Resetting both options first keeps the two selections exclusive.
                clearCheck();
                wechatBtn.setBackgroundResource(R.color.theme_color);
                wechatCheck.setVisibility(View.VISIBLE);
                payWay = 1;
                break;
            case R.id.zhifubao_btn:
                clearCheck();
                zhifubaoBtn.setBackgroundResource(R.color.theme_color);
                zhifubaoCheck.setVisibility(View.VISIBLE);
                payWay = 2;
                break;
            default:
                break;
        }
    }

    /**
     * 清除按钮状态
     */
    private void clearCheck()
    {
        // Both backgrounds and both check marks are cleared, whichever option was active.
        wechatBtn.setBackgroundResource(R.color.transparent);
        zhifubaoBtn.setBackgroundResource(R.color.transparent);
        wechatCheck.setVisibility(View.GONE);
        zhifubaoCheck.setVisibility(View.GONE);
    }

    /**
     * 获取支付方式
     * @return
     */
    public int getPayway()
    {
        // Stays 1 until an option is clicked; only 1 and 2 are ever assigned.
        return payWay;
    }
}
