/*
 * Shows another user's profile, identified by the "userId" intent extra, and offers actions on it:
 * text chat, a voice call gated on balance, attention and block toggles, reporting with a
 * server-supplied reason list, a photo gallery and playback of a voice signature. onCreate calls
 * init(), which wires the views and starts getUserInfo. Its response fills mUserData and the
 * isGuanzhu/isLahei flags, and update() then renders them and prepares the player through
 * initMedia. Each action posts to its own endpoint through XHttpClient, and every callback moves
 * view changes onto the UI thread with runOnUiThread. Playback is coordinated by the isPrepared
 * flag, the shared MediaPlayer and a PlayNotifyThread that animates voiceImg while its flag is
 * set.
 */
package com.velterex.xzt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredor.im.UserDBHelper;
import com.lorredor.im.UserInfo;
import com.lorredor.im.activity.ChatActivity;
import com.lorredor.im.activity.VoiceCallActivity;
import com.lorredor.ui.AvatarAdapter;
import com.lorredor.ui.Item;
import com.lorredor.ui.ItemDialog;
import com.lorredor.ui.TagAdapter;
import com.lorredor.ui.ToastDialog;
import com.lorredor.util.BitmapManager;
import com.lorredor.util.DownloadWatcher;
import com.lorredor.util.FileManager;
import com.lorredor.util.HttpDownloader;
import com.lorredor.util.TextUtil;
import com.lorredor.util.UserData;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button on the page; onClick dispatches by view id.
 */
public class SpaceActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Speaker animation frames for PlayNotifyThread; index 2 (f3) is also the resting image that
	 * stopPlay restores.
	 */
	private static final int[] IMG_RES = {R.drawable.chatfrom_voice_playing_f1,
		R.drawable.chatfrom_voice_playing_f2,
		R.drawable.chatfrom_voice_playing_f3};
	
	/**
	 * Action endpoints; each request sends the target's uid from mUserData, which holds the right
	 * value only after getUserInfo has succeeded.
	 */
	private static final String ATTENTION_URL = "http://api.example/index.php/Api/User/attention";
	private static final String UNATTENTION_URL = "http://api.example/index.php/Api/User/unattention";
	private static final String BLOCK_URL = "http://api.example/index.php/Api/Blacklist/block";
	private static final String UNBLOCK_URL = "http://api.example/index.php/Api/Blacklist/unblock";
	private static final String REPORT_URL = "http://api.example/index.php/Api/Report/report";
	private static final String REPORT_REASON_URL = "http://api.example/index.php/Api/Report/contents";
	
	private TextView titleTxt;
	private TextView totalTimeTxt;
	private TextView uidTxt;
	private TextView voiceSignTxt;
	private ImageView backImg;
	private TextView summaryTxt;
	private LinearLayout moreBtn;
	private LinearLayout menuPanel;
	private TextView laheiBtn;
	private TextView guanzhuBtn;
	private TextView jubaoBtn;
	private ImageView moreImg;
	
	private TextView cityTxt;
	private TextView jobTxt;
	
	private TagAdapter tagAdapter;
	
	private ArrayList<String> avatarList;
	private AvatarAdapter avatarAdapter;
	
	private HttpDownloader mDownloader;
	private BitmapManager mBitmapManager;
	
	private UserDBHelper userDBHelper;
	
	private ImageView voiceImg;
	private MediaPlayer mediaPlayer; 
	private PlayNotifyThread playNotifyThread;
	/**
	 * True once prepareAsync has finished and start() can be called directly; cleared on
	 * completion and on stop, so the next playSound resets the player and prepares it again.
	 */
	private boolean isPrepared = false;
	
	/**
	 * Target id from the intent; used for the profile request, chat and voice call, while the
	 * action endpoints use mUserData.uid from the response.
	 */
	private String id;
	
	private UserData mUserData;
	/**
	 * Mirror the server's attention and block state; set by getUserInfo and flipped only when an
	 * action's response says "OK", so a failed request leaves both flag and label unchanged.
	 */
	private boolean isGuanzhu = false;
	private boolean isLahei = false;
	
	/**
	 * Built on the first successful reason fetch and reused afterwards; it stays null while
	 * fetches fail, so each report tap retries the fetch.
	 */
	private ItemDialog reasonDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space);
		
		mUserData = new UserData();
		
		Intent intent = getIntent();
		id = intent.getStringExtra("userId");
		
		// init() already starts the profile request, so the three helpers below are in place only
		// because the response arrives asynchronously; nothing called synchronously from init()
		// may use mBitmapManager, mDownloader or userDBHelper.
		init();
		
		mBitmapManager = BitmapManager.getInstance();
		mDownloader = new HttpDownloader();
		userDBHelper = new UserDBHelper(this);
	}
	
	@Override
	protected void init(){
		super.init();
		
		titleTxt = (TextView)findViewById(R.id.title_txt);
		summaryTxt = (TextView)findViewById(R.id.summary_txt);
		cityTxt = (TextView)findViewById(R.id.city_txt);
		jobTxt = (TextView)findViewById(R.id.job_txt);
		
		backImg = (ImageView)findViewById(R.id.back_img);
		totalTimeTxt = (TextView)findViewById(R.id.total_time_txt);
		uidTxt = (TextView)findViewById(R.id.uid_txt);
		
		moreBtn = (LinearLayout)findViewById(R.id.more_btn);
		menuPanel = (LinearLayout)findViewById(R.id.menu_panel);
		laheiBtn = (TextView)findViewById(R.id.lahei_btn);
		guanzhuBtn = (TextView)findViewById(R.id.guanzhu_btn);
		jubaoBtn = (TextView)findViewById(R.id.jubao_btn);
		moreImg = (ImageView)findViewById(R.id.more_img);
		
		laheiBtn.setOnClickListener(this);
		jubaoBtn.setOnClickListener(this);
		guanzhuBtn.setOnClickListener(this);
		
		GridView tagGrid = (GridView)findViewById(R.id.tag_grid);
		GridView pictureGrid = (GridView)findViewById(R.id.picture_grid);
		// Passes the whole avatarList and the tapped index, so the viewer's order must match the
		// grid's; both come from the same list built in update().
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Intent intent = new Intent();
				intent.setClass(SpaceActivity.this, ViewPictureActivity.class);
				intent.putStringArrayListExtra(ViewPictureActivity.KEY_IMAGES, avatarList);
				intent.putExtra(ViewPictureActivity.KEY_POSITION, position);
				startActivity(intent);
			}
		});
		
		tagAdapter = new TagAdapter(this);
		avatarAdapter = new AvatarAdapter(this);
		
		tagGrid.setAdapter(tagAdapter);
		pictureGrid.setAdapter(avatarAdapter);
		
		LinearLayout voiceBtn = (LinearLayout)findViewById(R.id.voice_btn);
		LinearLayout textBtn = (LinearLayout)findViewById(R.id.text_btn);
		voiceBtn.setOnClickListener(this);
		textBtn.setOnClickListener(this);
		
		moreBtn.setOnClickListener(this);
		voiceSignTxt = (TextView)findViewById(R.id.voice_sign_txt);
		voiceImg = (ImageView)findViewById(R.id.voice_img);
		// Placeholder length until onPrepared writes the real duration.
		voiceSignTxt.setText("0\"");
		
		LinearLayout voicePlayBtn = (LinearLayout)findViewById(R.id.voice_play_btn);
		voicePlayBtn.setOnClickListener(this);
		
		// Either callback of getUserInfo dismisses this progress indicator.
		showProgress();
		getUserInfo();
	}
	
	/**
	 * Runs on the UI thread after a successful profile parse; empty fields show a fallback text,
	 * the tag and photo grids are refilled, and voice playback is prepared last.
	 */
	private void update(){
		titleTxt.setText(mUserData.name);
		
		if(!TextUtil.isEmpty(mUserData.summary))
			summaryTxt.setText(mUserData.summary);
		else
			summaryTxt.setText("未设置");
		
		// Only the city is checked; province "P" with city "C" shows "P·C".
		if(!TextUtil.isEmpty(mUserData.city)){
			cityTxt.setText(mUserData.province + "·" + mUserData.city);
		}else
		cityTxt.setText("未设置");
		
		if(TextUtil.isEmpty(mUserData.jobs))
			jobTxt.setText("未设置");
		else
			jobTxt.setText(mUserData.jobs);
		
		// Split keeps order and drops trailing empty strings: "a,b," gives [a, b], but "a,,b"
		// keeps an empty middle tag. When the field is empty the tag adapter keeps its previous
		// data.
		if(!TextUtil.isEmpty(mUserData.interestTag)){
			String[] tags = mUserData.interestTag.split(",");
			List<String> tagList = new ArrayList<String>();
			for(String tag : tags){
				tagList.add(tag);
			}
			tagAdapter.setData(tagList);
		}
		
		// The eight avatar slots are copied in order, skipping empty values and "0", so the list
		// is compacted: slots "x", "0", "y" yield two entries, and gallery positions no longer
		// match slot numbers.
		avatarList = new ArrayList<String>();
		if(!TextUtil.isEmpty(mUserData.avatar) && !mUserData.avatar.equals("0"))
			avatarList.add(mUserData.avatar);
		if(!TextUtil.isEmpty(mUserData.avatar1) && !mUserData.avatar1.equals("0"))
			avatarList.add(mUserData.avatar1);
		if(!TextUtil.isEmpty(mUserData.avatar2) && !mUserData.avatar2.equals("0"))
			avatarList.add(mUserData.avatar2);
		if(!TextUtil.isEmpty(mUserData.avatar3) && !mUserData.avatar3.equals("0"))
			avatarList.add(mUserData.avatar3);
		if(!TextUtil.isEmpty(mUserData.avatar4) && !mUserData.avatar4.equals("0"))
			avatarList.add(mUserData.avatar4);
		if(!TextUtil.isEmpty(mUserData.avatar5) && !mUserData.avatar5.equals("0"))
			avatarList.add(mUserData.avatar5);
		if(!TextUtil.isEmpty(mUserData.avatar6) && !mUserData.avatar6.equals("0"))
			avatarList.add(mUserData.avatar6);
		if(!TextUtil.isEmpty(mUserData.avatar7) && !mUserData.avatar7.equals("0"))
			avatarList.add(mUserData.avatar7);
		
		// Only the true case changes the label; otherwise the button keeps its current text.
		if(isGuanzhu)
			guanzhuBtn.setText("取消关注");
		
		if(isLahei)
			laheiBtn.setText("移出黑名单");
		
		avatarAdapter.setData(avatarList);
		
		uidTxt.setText(mUserData.uid);
		// The total is shown in whole minutes, e.g. 12 becomes "12分钟".
		totalTimeTxt.setText(mUserData.totalCallTime + "分钟");
		// Done here because the voice URL is known only after the profile has been parsed.
		initMedia();
	}
	
	private void getUserInfo(){
		XHttpClient client = new XHttpClient("http://api.example/index.php/Api/User/returnUserInfo");
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", id);
		client.putParam(params);
		client.requestTextWithJson(new TextCallback() {
			
			@Override
			public void onSuccess(final String result) {
				// Progress is dismissed first, whatever the outcome of parsing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
					}
				});
				
				try {
					// Parsing and the writes to mUserData run on the callback's own thread; only
					// update() and toasts are posted to the UI thread. A missing key or wrong type
					// throws JSONException and ends in the generic failure toast, leaving the
					// fields set before it already filled.
					JSONObject dataJson = new JSONObject(result);
					String msg = dataJson.getString("message");
					if(msg.equals("OK")){
						dataJson = dataJson.getJSONObject("data");
						
						mUserData.name = dataJson.getString("nickname");
						mUserData.sex = dataJson.getInt("sex");
						mUserData.province = dataJson.getString("prov");
						mUserData.city = dataJson.getString("city");
						mUserData.avatar = dataJson.getString("avatar");
						mUserData.avatar1 = dataJson.getString("avatar1");
						mUserData.avatar2 = dataJson.getString("avatar2");
						mUserData.avatar3 = dataJson.getString("avatar3");
						mUserData.avatar4 = dataJson.getString("avatar4");
						mUserData.avatar5 = dataJson.getString("avatar5");
						mUserData.avatar6 = dataJson.getString("avatar6");
						mUserData.avatar7 = dataJson.getString("avatar7");
						mUserData.summary = dataJson.getString("summary");
						mUserData.interestTag = dataJson.getString("interest_tag");
						mUserData.jobs = dataJson.getString("profession");
						mUserData.uid = dataJson.getString("uid");
						mUserData.voiceSign = dataJson.getString("voice_signatures");
						mUserData.totalCallTime = dataJson.getInt("total_call_time");
						mUserData.oneMinute = dataJson.getDouble("one_minute");
						isGuanzhu = dataJson.getBoolean("isAttention");
						isLahei = dataJson.getBoolean("isblack");
						
						// Stores the name, avatar and uid from this response in the local user
						// database.
						UserInfo userInfo = new UserInfo();
						userInfo.setAvatar(mUserData.avatar);
						userInfo.setUsername(mUserData.name);
						userInfo.setUserid(mUserData.uid);
						userDBHelper.updateUser(userInfo);
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								update();
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			
			@Override
			public void onError(final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
						dismissProgress();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.voice_btn:
			// Compares the current user's balance with the price of one minute: a balance of 3.0
			// against 5.0 opens the top-up dialog, while equal values go straight to the call.
			if(mUserManager.getUserData().balance < mUserData.oneMinute){
				ToastDialog.showToast(this, "您的余额不足，请先充值", new ToastDialog.Callback() {
					
					@Override
					public void onConfirmed() {
						Intent intent = new Intent();
						intent.setClass(SpaceActivity.this, DiamondActivity.class);
						startActivity(intent);
					}
				});
				break;
			}
			// The call screen gets the intent's id as "username" and is marked as outgoing.
			startActivity(new Intent(this, VoiceCallActivity.class).putExtra("username", id).putExtra("isComingCall", false));
			break;
		case R.id.voice_play_btn:
			// Without a voice signature the button does nothing. Otherwise it toggles using the
			// thread's flag rather than the player, so a play that is still preparing already
			// counts as playing and a second tap cancels it.
			if(!TextUtil.isEmpty(mUserData.voiceSign)){
				if(playNotifyThread != null && playNotifyThread.isPlaying()){
					stopPlay();
				}else
					playSound();
			}
			break;
		case R.id.more_btn:
			if(menuPanel.getVisibility() == View.GONE){
				menuPanel.setVisibility(View.VISIBLE);
				moreImg.setImageResource(R.drawable.ic_arrow_up);
			}else{
				menuPanel.setVisibility(View.GONE);
				moreImg.setImageResource(R.drawable.ic_arrow_down);
			}
			break;
		case R.id.guanzhu_btn:
			// The request is chosen from the local flag; the flag itself flips only when the
			// server answers "OK".
			if(isGuanzhu)
				unattention();
			else
				attention();
			break;
		case R.id.lahei_btn:
			if(isLahei)
				unblock();
			else
				block();
			break;
		case R.id.jubao_btn:
			showReason();
			break;
		case R.id.text_btn:
			intent.setClass(this, ChatActivity.class);
			intent.putExtra("userId", id);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * The first tap fetches the reasons and opens the dialog when they arrive; later taps reopen
	 * the built dialog without fetching again.
	 */
	private void showReason(){
		if(reasonDialog == null){
			getReasons();
		}else{
			reasonDialog.show();
		}
	}
	
	private void getReasons(){
		XHttpClient client = new XHttpClient(REPORT_REASON_URL);
		showProgress();
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						try {
							String msg;
							final JSONObject dataJson = new JSONObject(result);
							msg = dataJson.getString("message");
							if(msg.equals("OK")){
								// Each entry needs an integer "id" and a string "content"; one bad
								// entry throws, no dialog is built, and the next tap fetches
								// again.
								JSONArray dataArr = dataJson.getJSONArray("data");
								
								ArrayList<Item> items = new ArrayList<Item>();
								JSONObject reasonJson;
								int size = dataArr.length();
								for(int i = 0; i < size; i++){
									reasonJson = dataArr.getJSONObject(i);
									Item item = new Item();
									item.id = reasonJson.getInt("id");
									item.name = reasonJson.getString("content");
									items.add(item);
								}
								
								initReasonDialog(items);
								
							}else{
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						showToast("获取举报内容列表失败");
					}
				});
			}
		});
	}
	
	/**
	 * Choosing a reason sends the report at once with that reason's id.
	 */
	private void initReasonDialog(ArrayList<Item> data){
		reasonDialog = new ItemDialog(this);
		reasonDialog.setOnDataClickListener(new ItemDialog.OnDataClickListener() {
			@Override
			public void onDataClick(Item data) {
				report(data.id);
			}
		});
		reasonDialog.setData(data);
		reasonDialog.show();
	}
	
	private void report(int reasonId){
		XHttpClient client = new XHttpClient(REPORT_URL);
		// Reports against the uid from the profile response; the reason id is sent as decimal
		// text, e.g. 3 as "3".
		client.putParam("defendant_id", mUserData.uid);
		client.putParam("content_id", Integer.toString(reasonId));
		showProgress();
		client.requestTextWithJson(new TextCallback() {
			
			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						try {
							String msg;
							msg = new JSONObject(result).getString("message");
							if(msg.equals("OK")){
								showToast("举报该用户成功");
							}else{
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						showToast("举报该用户失败");
					}
				});
			}
		});
	}
	
	/**
	 * Shows a remote image, taken from the disk cache when possible and otherwise downloaded to
	 * the cache path on a new thread. The cache name is the URL's last segment including its
	 * slash: "x/y/pic.jpg" gives key "/pic.jpg", appended directly to the images directory. Empty
	 * URLs and URLs without a slash are ignored, and two URLs ending in the same file name map to
	 * the same cache file.
	 */
	public void loadPicture(final String url, final ImageView pictureImg){
		if(!TextUtil.isEmpty(url)){
			int slashIndex = url.lastIndexOf("/");
			if(slashIndex==-1){
				return;
			}
			final String key = url.substring(slashIndex, url.length());
			final String filePath = FileManager.getSDCardPath() + "/com.lorredor.youjia/cache/images/" + key;
			// A cached file that decodes to null falls through to the download below.
			if(mBitmapManager.isDiskCacheExists(filePath)){
				Bitmap bitmap = mBitmapManager.loadBitmapToMemory(key, filePath, false);
				if(bitmap != null){
					pictureImg.setImageBitmap(bitmap);
					return;
				}
			}
			
			new Thread(){
				@Override
				public void run() {
					mDownloader.downFile(url, filePath, new DownloadWatcher() {
						
						@Override
						public void onGetLength(int length) {
							
						}
						
						@Override
						public void onGetBytes(int byteLength) {
							
						}
						
						@Override
						public void onFailed() {
							
						}
						
						@Override
						public void onCompleted() {
							// Decoding happens on the download thread and only setImageBitmap is
							// posted; a null bitmap leaves the view's current image in place.
							final Bitmap bitmap = mBitmapManager.loadBitmapToMemory(key, filePath, false);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(bitmap != null){
										pictureImg.setImageBitmap(bitmap);
									}
								}
							});
						}
					});
				}
			}.start();
		}
	}
	
	/**
	 * Creates the player and its listeners only once, then sets the voice URL and starts
	 * asynchronous preparation. Exceptions are only logged and leave isPrepared false, so a later
	 * play tap goes through reset() and prepares again.
	 */
	private void initMedia(){
		if(!TextUtil.isEmpty(mUserData.voiceSign)){
			if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					// getDuration is in milliseconds and is cut by integer division, e.g. 5400 is
					// shown as 5".
					int len = player.getDuration();
					isPrepared = true;
					voiceSignTxt.setText(len/1000 + "\"");
					// prepared for a tap on play: playback starts now
					if(playNotifyThread != null && playNotifyThread.isPlaying())
						player.start();
				}
			});
			
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Ends the animation and clears isPrepared, so the next play prepares the
					// player again.
					if(playNotifyThread != null)
						playNotifyThread.stopPlay();
					isPrepared = false;
				}
			});
			}
			
			try {
				mediaPlayer.setDataSource(mUserData.voiceSign);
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
	}
	
	private void playSound(){
		// The thread is started before preparing so that its flag is already true when onPrepared
		// checks it; that check is what starts a player prepared from this call.
		playNotifyThread = new PlayNotifyThread();
		playNotifyThread.start();
		
		try {
			// Not prepared covers never prepared, finished and stopped; reset() returns the player
			// to idle so setDataSource is legal again.
			if(!isPrepared){
				mediaPlayer.reset();
				mediaPlayer.setDataSource(mUserData.voiceSign);
				mediaPlayer.prepareAsync();
			}else
				mediaPlayer.start();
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
	 * Requires playNotifyThread to be non-null; onClick reaches this only after checking that.
	 */
	private void stopPlay(){
		// still preparing: nothing to stop, and onPrepared will not start it
		if(mediaPlayer.isPlaying())
			mediaPlayer.stop();
		playNotifyThread.stopPlay();
		// A stopped MediaPlayer must be prepared again before start(), so clearing the flag sends
		// the next playSound through reset and prepareAsync.
		isPrepared = false;
		// Leaves the speaker on its resting frame.
		voiceImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);
	}
	
	@Override
	protected void onDestroy() {
		// Stops before release; clearing the field keeps later code from touching a released
		// player.
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Clears the flag so the animation loop exits at its next check instead of running on
		// after the activity is gone.
		if(playNotifyThread != null)
			playNotifyThread.stopPlay();
		super.onDestroy();
	}
	
	private void attention(){
		XHttpClient client = new XHttpClient(ATTENTION_URL);
		client.putParam("uid", mUserData.uid);
		showProgress();
		client.requestTextWithJson(new TextCallback() {
			
			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						try {
							String msg;
							msg = new JSONObject(result).getString("message");
							if(msg.equals("OK")){
								showToast("关注该用户成功");
								guanzhuBtn.setText("取消关注");
								isGuanzhu = true;
							}else{
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						showToast("关注该用户失败");
					}
				});
			}
		});
	}
	
	private void unattention(){
		XHttpClient client = new XHttpClient(UNATTENTION_URL);
		client.putParam("uid", mUserData.uid);
		showProgress();
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						try {
							String msg;
							msg = new JSONObject(result).getString("message");
							if(msg.equals("OK")){
								showToast("取消关注成功");
								guanzhuBtn.setText("关注");
								isGuanzhu = false;
							}else{
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						showToast("取消关注失败");
					}
				});
			}
		});
	}
	
	private void block(){
		XHttpClient client = new XHttpClient(BLOCK_URL);
		// The block endpoints name the target "blocked_user_id", while the attention endpoints use
		// "uid".
		client.putParam("blocked_user_id", mUserData.uid);
		showProgress();
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						try {
							String msg;
							msg = new JSONObject(result).getString("message");
							if(msg.equals("OK")){
								showToast("拉黑成功");
								laheiBtn.setText("移出黑名单");
								isLahei = true;
							}else{
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						showToast("拉黑该用户失败");
					}
				});
			}
		});
	}
	
	private void unblock(){
		XHttpClient client = new XHttpClient(UNBLOCK_URL);
		client.putParam("blocked_user_id", mUserData.uid);
		showProgress();
		client.requestTextWithJson(new TextCallback() {
			
			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						try {
							String msg;
							msg = new JSONObject(result).getString("message");
							if(msg.equals("OK")){
								showToast("取消拉黑成功");
								laheiBtn.setText("拉黑");
								isLahei = false;
							}else{
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						showToast("取消拉黑失败");
					}
				});
			}
		});
	}
	
	/**
	 * Animates voiceImg while its flag is true. The flag starts true, so isPlaying() already
	 * reports true before start() runs. stopPlay only clears it and the loop ends after its
	 * current sleep; a stopped instance is never reused, since playSound creates a new one each
	 * time.
	 */
	private class PlayNotifyThread extends Thread{
		private static final int SLEEP_INTERVAL = 400;
		
		/**
		 * Volatile because stopPlay runs on the UI thread while the loop reads the flag on this
		 * thread.
		 */
		private volatile boolean isPlaying = true;
		
		public void stopPlay(){
			isPlaying = false;
		}
		
		public boolean isPlaying(){
			return isPlaying;
		}
		
		@Override
		public void run() {
			int currentTime = 0;
			int frame;
			while(isPlaying){
				try {
					// An interrupt only cuts the sleep short; the loop continues while the flag is
					// set.
					Thread.sleep(SLEEP_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				currentTime += SLEEP_INTERVAL;
				// cycle through the voice animation frames
				frame = (currentTime/200) % 3;
				final int res = IMG_RES[frame];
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
