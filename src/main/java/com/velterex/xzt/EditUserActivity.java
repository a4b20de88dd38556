/*
 * Shows the current user's profile (name, summary, avatar, city, job, interest tags, total call
 * time and voice sign) and opens a separate editing activity for each field. Because edits happen
 * elsewhere, onResume rereads everything from mUserManager. It rebuilds the avatar, the voice
 * player and the tag views only when their source value has changed since the last pass. The voice
 * sign plays through one MediaPlayer prepared asynchronously. A PlayNotifyThread animates the
 * voice icon, and its isPlaying flag also records that the user asked to play, which onPrepared
 * checks before starting. onDestroy releases the player and ends the animation thread.
 */
package com.velterex.xzt;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredor.util.ImageUtils;
import com.lorredor.util.TextUtil;

import java.io.IOException;

public class EditUserActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout lablePanel;
    private TextView nameTxt;
    private TextView summaryTxt;
    private TextView cityTxt;
    private TextView jobsTxt;
    private TextView totalTimeTxt;       // 总通话时长
    private ImageView avatarImg;
    private ImageUtils imageUtils;
    /**
     * The interest tag string last rendered; starting empty means the first onResume with
     * non-empty tags builds the panel.
     */
    private String currentLable = "";
    /**
     * The avatar URL last loaded, so returning to this screen does not reload an unchanged
     * picture.
     */
    private String currentImg;
    /**
     * The voice sign source the player was last prepared with, compared in onResume.
     */
    private String currentVoice = "";
    /**
     * Backgrounds drawn at random for the tag views; entries that repeat are picked more often.
     */
    private int[] tagBackgrounds = {R.drawable.orange_rect_bg, R.drawable.purple_round_rect, 
            R.drawable.blue_rect_bgn, R.drawable.blue_rect_bgn, R.drawable.blue_rect_bgn,
            R.drawable.purple_round_rect, R.drawable.purple_round_rect, R.drawable.orange_rect_bg
    };
    private MediaPlayer mediaPlayer;
    private TextView voiceSignTxt;
    private ImageView voiceImg;
    private LinearLayout voicePlayBtn;
    /**
     * True from onPrepared until the next reset, completion or stop. playSound starts playback
     * directly when it is true and prepares again otherwise.
     */
    private boolean isPrepared = false;
    /**
     * A new thread is created for each play. Its isPlaying flag is also read as a sign that
     * playback is wanted.
     */
    private PlayNotifyThread playNotifyThread;

    /**
     * Frames of the voice icon animation, indexed 0 to 2 by PlayNotifyThread.
     */
    private static final int[] IMG_RES = {
        R.drawable.chatfrom_voice_playing_f1,
        R.drawable.chatfrom_voice_playing_f2,
        R.drawable.chatfrom_voice_playing_f3
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        // Must be non-null before onResume, which calls currentImg.equals.
        currentImg = "";
        init();
        imageUtils = new ImageUtils(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nameTxt.setText(mUserManager.getUserData().name);
        summaryTxt.setText(mUserManager.getUserData().summary);
        totalTimeTxt.setText(mUserManager.getUserData().totalCallTime + "分钟");
        // City is shown as province·city, and only the city decides whether the not-set text
        // appears instead.
        if (TextUtil.isEmpty(mUserManager.getUserData().city)) {
            cityTxt.setText("未设置");
        } else {
            cityTxt.setText(mUserManager.getUserData().province 
                    + "·" + mUserManager.getUserData().city);
        }

        String tmpUrl = mUserManager.getUserData().avatar;
        // Loads only a non-empty URL that differs from the one loaded last, so an unchanged avatar
        // is not fetched again on every resume.
        if (!TextUtil.isEmpty(tmpUrl) && !currentImg.equals(tmpUrl)) {
            currentImg = tmpUrl;
            imageUtils.loadCirclePicture(tmpUrl, avatarImg);
        }

        if (TextUtil.isEmpty(mUserManager.getUserData().jobs)) {
            jobsTxt.setText("未设置");
        } else {
            jobsTxt.setText(mUserManager.getUserData().jobs);
        }

        // a voice sign recorded meanwhile replaces the one the player holds
        if (!currentVoice.equals(mUserManager.getUserData().voiceSign)) {
            // The thread exists only after a first play; stopPlay dereferences it, so it is
            // skipped before any play.
            if (playNotifyThread != null) {
                stopPlay();
            }
            // Resets the player to the new source and restarts asynchronous preparation.
            updateMediaPlayer();
        }

        if (!currentLable.equals(mUserManager.getUserData().interestTag)) {
            currentLable = mUserManager.getUserData().interestTag;
            // split(",") turns "music,travel," into two tags because trailing empty strings are
            // dropped, but turns "" into one empty tag.
            String[] tmpLable = mUserManager.getUserData().interestTag.split(",");

            // Old views are cleared first so that a changed list replaces the previous tags
            // instead of appending to them.
            lablePanel.removeAllViews();
            for (String tag : tmpLable) {
                TextView tagView = new TextView(EditUserActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margin and padding below are raw pixels, while setTextSize(12) is in sp.
                params.leftMargin = 8;
                tagView.setLayoutParams(params);

                // pick a random background for each tag
                int random = (int) (Math.random()*10);
                random %= tagBackgrounds.length;

                tagView.setBackgroundResource(tagBackgrounds[random]);
                tagView.setTextColor(0xffffffff);
                tagView.setText(tag);
                tagView.setTextSize(12);
                tagView.setPadding(12, 4, 12, 4);
                tagView.setSingleLine();
                lablePanel.addView(tagView);
            }
        }        
    }

    protected void init() {
        super.init();
        LinearLayout avatarBtn = (LinearLayout)findViewById(R.id.avatar_btn);
        LinearLayout nameBtn = (LinearLayout)findViewById(R.id.name_btn);
        LinearLayout descriptionBtn = (LinearLayout)findViewById(R.id.description_btn);
        LinearLayout jobBtn = (LinearLayout)findViewById(R.id.job_btn);
        LinearLayout labelBtn = (LinearLayout)findViewById(R.id.set_label_btn);
        LinearLayout cityBtn = (LinearLayout)findViewById(R.id.city_btn);
        LinearLayout voiceBtn = (LinearLayout)findViewById(R.id.voice_sign_btn);
        voiceSignTxt = (TextView)findViewById(R.id.voice_sign_txt);
        voiceImg = (ImageView)findViewById(R.id.voice_img);
        voiceSignTxt.setText("0\"");
        // voiceSignTxt must be assigned first because onPrepared writes the duration into it. This
        // call also records currentVoice, so the first onResume does not prepare the same source
        // again.
        updateMediaPlayer();
        voicePlayBtn = (LinearLayout)findViewById(R.id.voice_btn);

        nameTxt = (TextView)findViewById(R.id.name_txt);
        summaryTxt = (TextView)findViewById(R.id.text_sign_txt);
        avatarImg = (ImageView)findViewById(R.id.avatar_img);
        cityTxt = (TextView)findViewById(R.id.city_txt);
        jobsTxt = (TextView)findViewById(R.id.jobs_txt);
        lablePanel = (LinearLayout)findViewById(R.id.label_panel);
        totalTimeTxt = (TextView)findViewById(R.id.total_time_txt);

        voiceBtn.setOnClickListener(this);
        avatarBtn.setOnClickListener(this);
        nameBtn.setOnClickListener(this);
        descriptionBtn.setOnClickListener(this);
        jobBtn.setOnClickListener(this);
        labelBtn.setOnClickListener(this);
        cityBtn.setOnClickListener(this);
        voicePlayBtn.setOnClickListener(this);
    }

    /**
     * Each row opens its editing activity, and the change shows when onResume runs on return. The
     * voice_btn row instead toggles playback and does nothing while no voice sign is set.
     */
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
        case R.id.avatar_btn:
            i.setClass(EditUserActivity.this, ChangeAvatarActivity.class);
            startActivity(i);
            break;
        case R.id.name_btn:
            i.setClass(EditUserActivity.this, ChangeNameActivity.class);
            startActivity(i);
            break;
        case R.id.voice_sign_btn:
            i.setClass(EditUserActivity.this, SetVoiceSignActivity.class);
            startActivity(i);
            break;
        case R.id.voice_btn:
            if (!TextUtil.isEmpty(mUserManager.getUserData().voiceSign)) {
                // A live animation thread means playback is running or waiting for preparation, so
                // a second tap stops it.
                if (playNotifyThread != null && playNotifyThread.isPlaying()) {
                    stopPlay();
                } else {
                    playSound();
                }
            }
            break;
        case R.id.description_btn:
            i.setClass(EditUserActivity.this, ChangeDescriptionActivity.class);
            startActivity(i);
            break;
        case R.id.city_btn:
            i.setClass(EditUserActivity.this, ChooseCityActivity.class);
            startActivity(i);
            break;
        case R.id.job_btn:
            i.setClass(EditUserActivity.this, SetJobActivity.class);
            startActivity(i);
            break;
        case R.id.set_label_btn:
            i.setClass(EditUserActivity.this, SetLabelActivity.class);
            startActivity(i);
            break;
        default:
            break;
        }
    }

    /**
     * Creates the player and its listeners only once, then points it at the current voice sign and
     * prepares it asynchronously. Exceptions are only printed and leave isPrepared false, so a
     * later tap on play tries to prepare again.
     */
    private void updateMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                
                @Override
                public void onPrepared(MediaPlayer mp) {
                    final int length = mp.getDuration();
                    isPrepared = true;
                    // getDuration is in milliseconds; for example 4700 shows as 4" because integer
                    // division truncates.
                    voiceSignTxt.setText(length/1000 + "\"");
                    // prepared for a tap on play: playback starts now
                    if (playNotifyThread != null && playNotifyThread.isPlaying()) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion stops the animation and clears isPrepared, so the next tap resets
                    // the player and prepares it again before playing.
                    if (playNotifyThread != null) {
                        playNotifyThread.stopPlay();
                    }
                    isPrepared = false;
                }
            });
        }
        try {
            // currentVoice is recorded before the calls that can throw, so a failing source is not
            // retried on every onResume.
            currentVoice = mUserManager.getUserData().voiceSign;
            isPrepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource
                (mUserManager.getUserData().voiceSign);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the animation thread first, because its isPlaying flag tells onPrepared to start
     * playback once preparation ends. A prepared player starts at once. Any failure ends the
     * animation again.
     */
    private void playSound() {
        playNotifyThread = new PlayNotifyThread();
        playNotifyThread.start();
        try {
            if (!isPrepared) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource
                    (mUserManager.getUserData().voiceSign);
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            playNotifyThread.stopPlay();
        } catch (SecurityException e) {
            e.printStackTrace();
            playNotifyThread.stopPlay();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            playNotifyThread.stopPlay();
        } catch (IOException e) {
            e.printStackTrace();
            playNotifyThread.stopPlay();
        }
    }

    /**
     * Requires playNotifyThread to be non-null. Clearing isPrepared forces a reset and prepare
     * before the next start, which a stopped MediaPlayer needs. The icon goes back to the third
     * frame.
     */
    private void stopPlay() {
        // still preparing: nothing to stop, and onPrepared will not start it
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        playNotifyThread.stopPlay();
        isPrepared = false;
        voiceImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);
    }

    @Override
    protected void onDestroy() {
        // The player is released and nulled so that no native player outlives the screen. The
        // animation loop then exits on its next wake, within 400 ms.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playNotifyThread != null) {
            playNotifyThread.stopPlay();
        }
        super.onDestroy();
    }

    // cycles the voice icon frames while the voice sign plays
    private class PlayNotifyThread extends Thread {

        /**
         * volatile because stopPlay writes it on the UI thread while run reads it on this thread.
         * It starts true, so a thread that has just started counts as playing.
         */
        private volatile boolean isPlaying = true;
        private static final int SLEEP_INTERVAL = 400;
        public void stopPlay() {
            isPlaying = false;
        }

        public boolean isPlaying() {
            return isPlaying;
        }

        @Override
        public void run() {
            int total = 0;
            int frame;
            while (isPlaying) {
                try {
                    // The first frame change comes 400 ms after start; an interrupt is only
                    // printed and the loop keeps going.
                    Thread.sleep(SLEEP_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                total += SLEEP_INTERVAL;
                // total grows by 400 each pass, so total/200 is 2, 4, 6 and so on, and modulo 3
                // yields frames 2, 1, 0, 2, 1, 0, e.g. 400 gives 2, 800 gives 1 and 1200 gives 0.
                frame = (total/200)%3;
                final int res = IMG_RES[frame];
                // An ImageView may only be changed on the UI thread, so each frame is posted
                // there.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        voiceImg.setImageResource(res);
                    }
                });
            }
        }
        
    }
}
