/*
 * Drives the main screen and the profile-completion screen through Robolectric against the test
 * server. The bottom bar swaps the page shown in the content area, along with each tab's icon and
 * text colour. A user without a nickname is sent to the completion screen, which checks photo,
 * nickname and birthday in that order before saving. Screens started for a result are opened by
 * hand from the recorded intent, and their results are handed back with receiveResult, so each
 * step depends on the one before.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorredor.util.Constant;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends Harness {

	@Test
	public void bottomBarSwitchesThePagesAndTheirLook() throws Exception {
		// A nickname is stored before the main screen opens, so this user is not sent to complete
		// the profile; the call page is the one shown first.
		server.profile(loggedIn("13800000001")).put("nickname", "小明");
		MainActivity main = open(MainActivity.class);
		View content = main.findViewById(R.id.content);
		assertNotNull(content.findViewById(R.id.chat_user_list));
		// The call tab's look is read from the button's own background, while the other two tabs
		// use a separate image and text view.
		assertEquals(R.drawable.ic_call, look(main, R.id.call_btn));

		main.findViewById(R.id.message_btn).performClick();
		assertNotNull(content.findViewById(R.id.top_bar));
		assertEquals(R.drawable.ic_message_selected, look(main, R.id.message_img));
		assertEquals(main.getResources().getColor(R.color.mix_color), color(main, R.id.message_txt));
		// Leaving the call page swaps the call button's background to ic_liaoba_normal.
		assertEquals(R.drawable.ic_liaoba_normal, look(main, R.id.call_btn));

		main.findViewById(R.id.usercenter_btn).performClick();
		assertNotNull(content.findViewById(R.id.uid_txt));
		assertEquals(R.drawable.ic_usercenter_selected, look(main, R.id.usercenter_img));
		assertEquals(main.getResources().getColor(R.color.mix_color), color(main, R.id.usercenter_txt));
		// Only the selected tab keeps its selected icon and mix_color; the message tab falls back
		// to its plain icon and uncheck_color.
		assertEquals(R.drawable.ic_message, look(main, R.id.message_img));
		assertEquals(main.getResources().getColor(R.color.uncheck_color), color(main, R.id.message_txt));

		main.findViewById(R.id.call_btn).performClick();
		assertNotNull(content.findViewById(R.id.chat_user_list));
		assertEquals(R.drawable.ic_usercenter, look(main, R.id.usercenter_img));
		assertEquals(R.drawable.ic_call, look(main, R.id.call_btn));
	}

	@Test
	public void userWithoutNicknameCompletesTheProfileFirst() throws Exception {
		String uid = loggedIn("13800000001");
		MainActivity main = open(MainActivity.class);
		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		// The started intent is kept in a one-element array because the lambda can only assign
		// through an effectively final reference.
		until(() -> (asked[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
		SetUserinfoActivity set = open(SetUserinfoActivity.class, asked[0].intent);
		// Back is refused while the profile is incomplete: the screen shows the prompt toast and
		// stays open.
		set.onBackPressed();
		assertEquals("请完善您的资料", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());

		// a photo from the gallery screen
		byte[] photo = "photo bytes".getBytes();
		// This is the only picture on storage, so the gallery grid lists a single entry, its DCIM
		// folder.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), photo);
		set.findViewById(R.id.figure_img).performClick();
		set.findViewById(R.id.gallery_btn).performClick();
		Intent galleryIntent = shadowOf(set).getNextStartedActivityForResult().intent;
		FileImportActivity gallery = open(FileImportActivity.class, galleryIntent);
		GridView grid = (GridView) gallery.findViewById(R.id.file_grid);
		until(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0); // the folder
		grid.performItemClick(null, 0, 0); // its picture
		gallery.findViewById(R.id.done_btn).performClick();
		// Robolectric does not pass the gallery's result back on its own, so the test hands it to
		// the completion screen.
		shadowOf(set).receiveResult(galleryIntent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

		((EditText) set.findViewById(R.id.name_edt)).setText("小红");
		set.findViewById(R.id.female_btn).performClick();
		set.findViewById(R.id.birthday_txt).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May and the field reads 1990-05-01.
		picker.updateDate(1990, 4, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "1990-05-01".equals(((TextView) set.findViewById(R.id.birthday_txt)).getText().toString()));
		set.findViewById(R.id.submit_btn).performClick();
		until(set::isFinishing);
		assertEquals("设置用户信息成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> profile = server.profile(uid);
		assertEquals("小红", profile.get("nickname"));
		assertEquals("1990-05-01", profile.get("birthday"));
		// Choosing the female button is stored as sex 2.
		assertEquals(2, profile.get("sex"));
		// The avatar field holds a key that the server resolves back to the uploaded bytes, which
		// must equal the file written above.
		assertArrayEquals(photo, server.file((String) profile.get("avatar")));

		// back on the main screen, the user centre shows the new profile
		shadowOf(main).receiveResult(asked[0].intent, shadowOf(set).getResultCode(), null);
		// Once the result has been delivered, the main screen asks for nothing more, and the user
		// centre shows the saved nickname.
		main.findViewById(R.id.usercenter_btn).performClick();
		until(() -> "小红".equals(((TextView) main.findViewById(R.id.name_txt)).getText().toString()));
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void profileWithoutPhotoNicknameOrBirthdayIsRefused() throws Exception {
		String uid = loggedIn("13800000001");
		SetUserinfoActivity set = open(SetUserinfoActivity.class);
		// Each submit stops at the first missing value, so the three toasts below appear one at a
		// time as each value is filled in.
		set.findViewById(R.id.submit_btn).performClick();
		assertEquals("请拍照或在相册中选择照片", ShadowToast.getTextOfLatestToast());

		// a photo from the camera
		set.findViewById(R.id.figure_img).performClick();
		set.findViewById(R.id.camera_btn).performClick();
		Intent camera = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is simulated by writing bytes to the output path the screen chose; the result
		// carries null data, so the photo must come from that path.
		Files.write(new File(output.getPath()).toPath(), "camera".getBytes());
		shadowOf(set).receiveResult(camera, Activity.RESULT_OK, null);
		set.findViewById(R.id.submit_btn).performClick();
		assertEquals("请填写您的昵称", ShadowToast.getTextOfLatestToast());

		((EditText) set.findViewById(R.id.name_edt)).setText("小红");
		set.findViewById(R.id.submit_btn).performClick();
		assertEquals("请选择您的生日", ShadowToast.getTextOfLatestToast());

		// a session the server has dropped: the upload token is refused
		set.findViewById(R.id.birthday_txt).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog without changing it keeps its starting date, which the field shows
		// as 1985-02-01.
		until(() -> "1985-02-01".equals(text(set, R.id.birthday_txt)));
		Constant.SESSION_KEY = "expired";
		set.findViewById(R.id.submit_btn).performClick();
		until(() -> "上传头像失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the refused upload the progress dialog is closed, the screen stays open, and the
		// nickname on the server is still empty.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(set.isFinishing());
		assertEquals("", server.profile(uid).get("nickname"));
	}

	/**
	 * Returns the resource id that the view's background drawable was created from, so tab icons
	 * are compared by id rather than by pixels.
	 */
	private static int look(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * The text colour currently drawn, compared with the resource colours above.
	 */
	private static int color(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}
}
