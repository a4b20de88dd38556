/*
 * Checks the update prompt the main screen raises from the server's version fields. A higher
 * versionCode leads to a question, then a download with a progress dialog, then an offer to
 * install the downloaded file through a view intent. When the server's version matches, no alert
 * is shown. @After puts the version back to 1 / 1.1.0, the same version the about screen shows.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.lorredor.ui.DownloadDialog;
import com.lorredor.util.Config;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends Harness {

	@After
	public void sameVersionAgain() {
		server.versionCode = 1;
		server.versionName = "1.1.0";
	}

	@Test
	public void newerVersionIsDownloadedWithProgressAndOfferedForInstall() throws Exception {
		server.profile(loggedIn("13800000001")).put("nickname", "小明");
		// versionCode 2 is higher than the 1 the tests otherwise use, so the prompt appears.
		server.versionCode = 2;
		server.versionName = "1.2.0";
		MainActivity main = open(MainActivity.class);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.2.0，是否更新?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until a newer alert has replaced the question, which is the install prompt checked
		// below.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);

		DownloadDialog progress = null;
		// Keeps the last DownloadDialog among all the dialogs shown, since by now the latest
		// dialog is the install alert.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof DownloadDialog) {
				progress = (DownloadDialog) dialog;
			}
		}
		assertEquals("当前下载进度:100%", ((TextView) progress.findViewById(R.id.progress_txt)).getText().toString());
		// The progress dialog reached 100% and was dismissed before the install prompt appeared.
		assertFalse(progress.isShowing());
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本已下载完成，是否安装?", shadowOf(install).getMessage().toString());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] view = new Intent[1];
		until(() -> (view[0] = started(main)) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("application/vnd.android.package-archive", view[0].getType());
		File apk = new File(view[0].getData().getPath());
		assertEquals(Config.UPDATE_NAME, apk.getName());
		// The file the intent points to holds exactly the bytes the server served.
		assertArrayEquals(server.apk, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		server.profile(loggedIn("13800000001")).put("nickname", "小明");
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.usercenter_btn).performClick();
		until(() -> "小明".equals(((TextView) main.findViewById(R.id.name_txt)).getText().toString()));
		// the version check was sent right after the user info request
		Thread.sleep(500);
		until(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
