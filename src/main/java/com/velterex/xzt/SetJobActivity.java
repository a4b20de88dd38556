/*
 * Lets the user set a job either by tapping one of the preset TextViews or by typing into jobEdt,
 * and then submits it. A tapped preset copies its text into the field, and the field's TextWatcher
 * highlights whichever preset exactly matches the current text. Submit checks that the field is
 * not empty, shows progress and sends the trimmed text as "profession" through mUserManager. The
 * registered callback stores the job in the user data and closes the screen on success, or shows a
 * toast on failure.
 */
package com.velterex.xzt;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredor.util.TextUtil;
import com.lorredor.util.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SetJobActivity extends BaseActivity implements View.OnClickListener {

    private EditText jobEdt;
    /**
     * Holds the twelve preset TextViews so the watcher can restyle all of them whenever the text
     * changes.
     */
    private ArrayList<TextView> jobList = new ArrayList<TextView>();

    /**
     * Only onUpdateSuccess and onFailed act on results; the other callbacks are left empty.
     */
    private UserManager.Callback mCallback = new UserManager.Callback() {

        @Override
        public void onUpdateSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    Toast.makeText(getApplicationContext(), "更新职业成功", Toast.LENGTH_SHORT).show();

                    // The stored value is the trimmed text, which is the same value updateJob
                    // sent. It is written locally only after the server has accepted the update.
                    String job = jobEdt.getText().toString().trim();
                    mUserManager.getUserData().jobs = job;
                    // The screen closes only after a successful update, so a failure leaves the
                    // user on the screen to retry.
                    finish();
                }
            });

        }

        @Override
        public void onFailed(String error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    Toast.makeText(getApplicationContext(), "更新职业失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onRegisterSuccess() {

        }

        @Override
        public void onLoginSuccess() {

        }

        @Override
        public void onGetVerifyCode() {

        }

        @Override
        public void onChangePWSuccess() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_job);

        init();
        // The callback is registered after init, so update results from mUserManager are delivered
        // to mCallback.
        mUserManager.setCallback(mCallback);
    }

    private void updateJob() {
        // Surrounding spaces are trimmed before sending. For example, " chef " is sent as "chef".
        String job = jobEdt.getText().toString().trim();

        Map<String, String> params = new HashMap<String, String>();
        params.put("profession", job);
        // Both onUpdateSuccess and onFailed call dismissProgress, which matches this call.
        showProgress();
        mUserManager.updateUserInfo(params);
    }

    @Override
    protected void init() {
        super.init();

        // Each preset goes into jobList and uses this activity as its click listener, which the
        // default branch of onClick relies on.
        TextView studentTxt = (TextView) findViewById(R.id.student_txt);
        jobList.add(studentTxt);
        studentTxt.setOnClickListener(this);

        TextView teacherTxt = (TextView) findViewById(R.id.teacher_txt);
        jobList.add(teacherTxt);
        teacherTxt.setOnClickListener(this);

        TextView designerTxt = (TextView) findViewById(R.id.designer_txt);
        jobList.add(designerTxt);
        designerTxt.setOnClickListener(this);

        TextView biaoyanTxt = (TextView) findViewById(R.id.biaoyan_txt);
        jobList.add(biaoyanTxt);
        biaoyanTxt.setOnClickListener(this);

        TextView actorTxt = (TextView) findViewById(R.id.actor_txt);
        jobList.add(actorTxt);
        actorTxt.setOnClickListener(this);

        TextView cultureTxt = (TextView) findViewById(R.id.culture_txt);
        jobList.add(cultureTxt);
        cultureTxt.setOnClickListener(this);

        TextView atheleteTxt = (TextView) findViewById(R.id.athelete_txt);
        jobList.add(atheleteTxt);
        atheleteTxt.setOnClickListener(this);

        TextView cookerTxt = (TextView) findViewById(R.id.cooker_txt);
        jobList.add(cookerTxt);
        cookerTxt.setOnClickListener(this);

        TextView programerTxt = (TextView) findViewById(R.id.programer_txt);
        jobList.add(programerTxt);
        programerTxt.setOnClickListener(this);

        TextView ceoTxt = (TextView) findViewById(R.id.ceo_txt);
        jobList.add(ceoTxt);
        ceoTxt.setOnClickListener(this);

        TextView freeTxt = (TextView) findViewById(R.id.free_txt);
        jobList.add(freeTxt);
        freeTxt.setOnClickListener(this);

        TextView homedishTxt = (TextView) findViewById(R.id.homedish_txt);
        jobList.add(homedishTxt);
        homedishTxt.setOnClickListener(this);

        jobEdt = (EditText) findViewById(R.id.job_edt);
        jobEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The untrimmed text is compared here, so a typed trailing space means no preset
                // is highlighted.
                String job = jobEdt.getText().toString();
                if (TextUtil.isEmpty(job)) {
                    job = "";
                }

                // Highlight the preset job that matches the typed text
                for (TextView jobTxt : jobList) {
                    // An exact match gets orange_rect_bg and every other preset is reset to
                    // round_boarder_rect, so only matching presets stay highlighted.
                    if (job.equals(jobTxt.getText().toString())) {
                        jobTxt.setBackgroundResource(R.drawable.orange_rect_bg);
                    } else {
                        jobTxt.setBackgroundResource(R.drawable.round_boarder_rect);
                    }
                }
            }
        });

        TextView submitBtn = (TextView) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Apart from submit_btn, only the preset TextViews are registered with this listener, so
        // any other click is treated as a preset tap.
        switch (v.getId()) {
            case R.id.submit_btn:
                if (validateData()) {
                    updateJob();
                }
                break;

            default:
                TextView jobTxt = (TextView) v;
                String job = jobTxt.getText().toString();
                // setText fires afterTextChanged, which applies the highlight for the tapped
                // preset.
                jobEdt.setText(job);
        }
    }

    /**
     * Returns false after showing a toast when the field is empty, so updateJob never runs with an
     * empty job.
     */
    private boolean validateData() {
        boolean valid = true;

        String job = jobEdt.getText().toString();
        if (TextUtil.isEmpty(job)) {
            valid = false;
            Toast.makeText(getApplicationContext(), "请填写或选择职业", Toast.LENGTH_SHORT).show();
        }

        return valid;
    }

}
