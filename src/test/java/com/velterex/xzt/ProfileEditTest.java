/*
 * Tests each profile editor reached from the user centre against the test server. Before each test
 * the main screen is built and switched to the user centre, and its panel starts the profile
 * screen. edit pauses the profile screen and opens the editor it started. save submits, waits for
 * the editor to finish and resumes the profile screen so it shows the saved values. The main
 * screen stays paused until a test resumes it to check that it shows the change too.
 */
package com.velterex.xzt;

import static com.velterex.xzt.UserCenterTest.png;
import static com.velterex.xzt.UserCenterTest.shownWidth;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredor.util.Constant;
import com.lorredor.util.FileManager;
import com.lorredor.util.UserManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Profile editing, reached from the user centre; each editor saves to the server. */
public class ProfileEditTest extends Harness {

	/**
	 * Both controllers are kept so the tests can pause and resume each screen as the user moves
	 * between them.
	 */
	private ActivityController<MainActivity> main;
	private ActivityController<EditUserActivity> profile;
	private String uid;

	@Before
	public void openProfile() throws Exception {
		uid = loggedIn("13800000001");
		server.profile(uid).put("nickname", "我");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.usercenter_btn).performClick();
		// The profile panel is tapped only after the user centre has loaded the nickname.
		until(() -> text(main.get(), R.id.name_txt).equals("我"));
		main.get().findViewById(R.id.userinfo_panel).performClick();
		profile = Robolectric.buildActivity(EditUserActivity.class, started(main.get())).setup();
		// Pausing the main screen here lets a later resume make it refresh.
		main.pause();
	}

	/** Taps a row of the profile screen and opens the editor it starts. */
	private <T extends Activity> T edit(int row, Class<T> type) {
		profile.get().findViewById(row).performClick();
		Intent intent = started(profile.get());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The profile screen is paused before the editor opens, so that the resume in save
		// refreshes it.
		profile.pause();
		return open(type, intent);
	}

	private static Activity typed(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
		return activity;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Saves, waits for the editor to close and returns to the profile screen. */
	private void save(Activity editor) throws Exception {
		click(editor, R.id.submit_btn);
		until(editor::isFinishing);
		profile.resume();
	}

	@Test
	public void nameSignatureJobAndCityAreSavedAndShown() throws Exception {
		save(typed(edit(R.id.name_btn, ChangeNameActivity.class), R.id.name_edt, "小新"));
		save(typed(edit(R.id.description_btn, ChangeDescriptionActivity.class), R.id.description_edt, "你好呀"));
		Activity editor = edit(R.id.job_btn, SetJobActivity.class);
		// The teacher preset is saved on its own; the job typed next then replaces it.
		click(editor, R.id.teacher_txt);
		save(editor);
		assertEquals("教师", server.profile(uid).get("profession"));
		save(typed(edit(R.id.job_btn, SetJobActivity.class), R.id.job_edt, "律师"));
		editor = edit(R.id.city_btn, ChooseCityActivity.class);
		// Province row 10 and its first city are the ones asserted below as 浙江省 and 杭州市.
		shadowOf((ListView) editor.findViewById(R.id.province_list)).performItemClick(10);
		shadowOf((ListView) editor.findViewById(R.id.city_list)).performItemClick(0);
		save(editor);

		Map<String, Object> p = server.profile(uid);
		assertEquals("小新 你好呀 律师 浙江省 杭州市", p.get("nickname") + " " + p.get("summary") + " "
				+ p.get("profession") + " " + p.get("prov") + " " + p.get("city"));
		EditUserActivity screen = profile.get();
		// The profile screen joins province and city with a middle dot, while the server keeps
		// them as two fields.
		assertEquals("小新 你好呀 律师 浙江省·杭州市", text(screen, R.id.name_txt) + " " + text(screen, R.id.text_sign_txt)
				+ " " + text(screen, R.id.jobs_txt) + " " + text(screen, R.id.city_txt));
		main.resume();
		assertEquals("小新", text(main.get(), R.id.name_txt));
	}

	@Test
	public void tagsAreThreeAtMostCountingTheOwnTag() throws Exception {
		Activity editor = edit(R.id.set_label_btn, SetLabelActivity.class);
		click(editor, R.id.cat_txt);
		click(editor, R.id.lol_txt);
		click(editor, R.id.star_txt);
		click(editor, R.id.profile_txt);
		// Three preset tags are the limit, so the fourth click is refused with the toast.
		assertEquals("最多可以设置3个标签", ShadowToast.getTextOfLatestToast());
		click(editor, R.id.cat_txt);
		typed(editor, R.id.label_edt, "旅行");
		// Clearing the toasts means the next assertion sees a new refusal, not the earlier one.
		ShadowToast.reset();
		// Unselecting cat freed a slot, but the typed own tag takes it, so this fourth tag is
		// refused again.
		click(editor, R.id.profile_txt);
		assertEquals("最多可以设置3个标签", ShadowToast.getTextOfLatestToast());
		save(editor);

		// The own tag is saved first, then the presets in the order chosen, joined by commas.
		assertEquals("旅行,英雄联盟,追星", server.profile(uid).get("interest_tag"));
		LinearLayout tags = (LinearLayout) profile.get().findViewById(R.id.label_panel);
		assertEquals(3, tags.getChildCount());
		assertEquals("追星", ((TextView) tags.getChildAt(2)).getText().toString());
	}

	@Test
	public void avatarFromTheGalleryThenTheCameraIsUploadedAndShown() throws Exception {
		// Widths 40 and 41 go to DCIM and 42 and 43 to Pictures, giving two folders; the width
		// later tells which picture was uploaded.
		for (int width = 40; width < 44; width++) { // two folders of two pictures
			File file = new File(FileManager.getSDCardPath() + (width < 42 ? "/DCIM/" : "/Pictures/") + width + ".png");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), png(width));
		}
		ChangeAvatarActivity editor = edit(R.id.avatar_btn, ChangeAvatarActivity.class);
		click(editor, R.id.gallery_btn);
		Intent pick = started(editor);
		FileImportActivity gallery = open(FileImportActivity.class, pick);
		GridView grid = (GridView) gallery.findViewById(R.id.file_grid);
		until(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		// The first click opens folder 0 and the second selects its first picture; the third, on
		// another picture, is refused because only one may be chosen.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
		click(gallery, R.id.done_btn);
		// The gallery's result code and intent are handed to the avatar screen by hand.
		shadowOf(editor).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		save(editor);
		// the profile shows the uploaded picture, one of the four
		int width = ImageIO.read(new ByteArrayInputStream(server.file((String) server.profile(uid).get("avatar"))))
				.getWidth();
		// The shown avatar must have the width of whichever picture was uploaded, as read back
		// from the stored bytes.
		until(() -> shownWidth(profile.get().findViewById(R.id.avatar_img)) == width);

		editor = edit(R.id.avatar_btn, ChangeAvatarActivity.class);
		click(editor, R.id.camera_btn);
		Intent camera = started(editor);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		byte[] photo = png(50);
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
		// The camera is simulated by writing the picture to the output path; the result intent is
		// empty, so the screen must read the photo from that path.
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
		save(editor);
		assertArrayEquals(photo, server.file((String) server.profile(uid).get("avatar")));
		until(() -> shownWidth(profile.get().findViewById(R.id.avatar_img)) == 50);
		// Resuming the main screen makes it show the new avatar as well.
		main.resume();
		until(() -> shownWidth(main.get().findViewById(R.id.avatar_img)) == 50);
		// the title bar's back arrow closes the avatar screen
		editor = edit(R.id.avatar_btn, ChangeAvatarActivity.class);
		click(editor, R.id.image_back);
		assertTrue(editor.isFinishing());
	}

	private static void touch(View view, int action) {
		// A touch at (10, 10) with zero down and event times; only the action differs between
		// calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	@Test
	public void voiceSignatureIsRecordedPlayedUploadedAndPlayedBack() throws Exception {
		Activity editor = edit(R.id.voice_sign_btn, SetVoiceSignActivity.class);
		View record = editor.findViewById(R.id.voice_btn);
		touch(record, MotionEvent.ACTION_DOWN);
		// Pressing starts recording and shows the overlay; the recorded file then appears in the
		// audio folder.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.recording_container).getVisibility());
		File dir = new File(FileManager.getSDCardPath() + "/com.lorredor.xiaozhentou/audio");
		until(() -> dir.list() != null && dir.list().length == 1);
		File recorded = dir.listFiles()[0];
		// ShadowMediaPlayer needs media info for each data source; giving the recording 2000 ms is
		// what makes the screen show 2 seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The button is held briefly so the recording is not released at once.
		Thread.sleep(300);
		touch(record, MotionEvent.ACTION_UP);
		until(() -> text(editor, R.id.voice_sign_txt).equals("2\""));
		save(editor);

		String url = (String) server.profile(uid).get("voice_signatures");
		assertArrayEquals(Files.readAllBytes(recorded.toPath()), server.file(url));
		// The uploaded URL is given 3000 ms, so showing 3 seconds after tapping play on the
		// profile screen proves that the uploaded file is played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		click(profile.get(), R.id.voice_btn);
		until(() -> text(profile.get(), R.id.voice_sign_txt).equals("3\""));
	}

	@Test
	public void emptyValuesAreRefusedWithTheScreensMessage() throws Exception {
		Map<String, Object> before = new HashMap<String, Object>(server.profile(uid));
		// Each case gives the profile row, the editor class, the text field to fill with one space
		// (0 for none) and the refusal toast.
		Object[][] cases = { { R.id.name_btn, ChangeNameActivity.class, R.id.name_edt, "请输入用户名" },
				{ R.id.description_btn, ChangeDescriptionActivity.class, R.id.description_edt, "请输入个性签名" },
				{ R.id.job_btn, SetJobActivity.class, R.id.job_edt, "请填写或选择职业" },
				{ R.id.city_btn, ChooseCityActivity.class, 0, "请选择城市" },
				{ R.id.avatar_btn, ChangeAvatarActivity.class, 0, "请拍照或在相册中选择照片" },
				{ R.id.voice_sign_btn, SetVoiceSignActivity.class, 0, "您还未录制语音签名" } };
		for (Object[] c : cases) {
			Activity editor = edit((Integer) c[0], ((Class<?>) c[1]).asSubclass(Activity.class));
			if ((Integer) c[2] != 0) {
				// A single space is refused just like an empty field.
				typed(editor, (Integer) c[2], " ");
			}
			click(editor, R.id.submit_btn);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(editor.isFinishing());
			// The refused editor is closed by hand and the profile screen resumed before the next
			// case.
			editor.finish();
			profile.resume();
		}
		// A short wait gives any stray request time to arrive before the profile is compared with
		// the snapshot.
		Thread.sleep(300);
		assertEquals(before, server.profile(uid));
	}

	@Test
	public void aSaveTheServerRefusesSaysSoAndStays() throws Exception {
		// A session key the server does not accept makes the nickname update fail.
		Constant.SESSION_KEY = "expired";
		Activity editor = typed(edit(R.id.name_btn, ChangeNameActivity.class), R.id.name_edt, "小新");
		click(editor, R.id.submit_btn);
		until(() -> "更新昵称失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(editor.isFinishing());
		assertEquals("我", server.profile(uid).get("nickname"));
	}

	@Test
	public void aRefusedUploadTokenClosesTheProgressWithTheFailureMessage() throws Exception {
		ChangeAvatarActivity editor = edit(R.id.avatar_btn, ChangeAvatarActivity.class);
		click(editor, R.id.camera_btn);
		Intent camera = started(editor);
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png(50));
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Constant.SESSION_KEY = "expired"; // the server no longer knows the session
		click(editor, R.id.submit_btn);
		until(() -> "上传头像失败".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is closed once the upload token is refused.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aVoiceSignatureRecordedSinceTheProfileOpenedIsTheOnePlayed() throws Exception {
		String old = "http://files.storage.example/files/old.mp3";
		server.profile(uid).put("voice_signatures", old);
		// The old signature is given 5000 ms and every other source 3000 ms, so the seconds shown
		// tell which file was played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(old), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// A new main screen loads the profile, with the saved signature, into the user data.
		Robolectric.buildActivity(MainActivity.class).setup(); // the app opens again, with a saved signature
		until(() -> old.equals(UserManager.getInstance(null).getUserData().voiceSign));
		profile = Robolectric.buildActivity(EditUserActivity.class).setup();
		until(() -> text(profile.get(), R.id.voice_sign_txt).equals("5\""));

		Activity editor = edit(R.id.voice_sign_btn, SetVoiceSignActivity.class);
		touch(editor.findViewById(R.id.voice_btn), MotionEvent.ACTION_DOWN);
		Thread.sleep(300);
		touch(editor.findViewById(R.id.voice_btn), MotionEvent.ACTION_UP);
		save(editor);
		// Playing after the new recording was saved shows 3 seconds, so the new signature is
		// played, not the one loaded at startup.
		click(profile.get(), R.id.voice_btn);
		until(() -> text(profile.get(), R.id.voice_sign_txt).equals("3\""));
	}

	@Test
	public void recordingAgainStopsTheEarlierPlayAnimation() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Activity editor = edit(R.id.voice_sign_btn, SetVoiceSignActivity.class);
		View record = editor.findViewById(R.id.voice_btn);
		touch(record, MotionEvent.ACTION_DOWN);
		touch(record, MotionEvent.ACTION_UP);
		// The private playNotifyThread field is read after the first recording, so that thread can
		// still be watched once a second recording starts.
		Thread first = ReflectionHelpers.getField(editor, "playNotifyThread");
		touch(record, MotionEvent.ACTION_DOWN);
		touch(record, MotionEvent.ACTION_UP);
		// The first thread must have ended within two seconds of the second recording.
		first.join(2000);
		assertFalse(first.isAlive());
	}
}
