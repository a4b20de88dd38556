package com.velterex.xzt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorredor.view.RefreshListView;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;

/** The call list of the main screen. */
public class CallListTest extends Harness {

	private MainActivity main;
	private RefreshListView list;

	/**
	 * User n gets phone 139000000 + (10 + n), e.g. n = 1 gives 13900000011; n must stay below 90
	 * to keep eleven digits.
	 */
	private String other(int n, int sex, String name) {
		String uid = server.user("139000000" + (10 + n));
		server.profile(uid).put("sex", sex);
		server.profile(uid).put("nickname", name);
		return uid;
	}

	private void openMain() throws Exception {
		server.profile(loggedIn("13800000001")).put("nickname", "我");
		main = open(MainActivity.class);
		list = (RefreshListView) main.findViewById(R.id.chat_user_list);
	}

	/** The names shown, in order; "header" for the RandomUserView row. */
	private String rows() {
		// Row p of the adapter is built fresh each time, so this works for rows that are off
		// screen.
		ListAdapter adapter = list.getAdapter();
		StringBuilder names = new StringBuilder();
		// list row 0 is the refresh header and the last one the load-more footer
		for (int p = 1; p < adapter.getCount() - 1; p++) {
			View row = adapter.getView(p, null, list);
			TextView name = (TextView) row.findViewById(R.id.name_txt);
			names.append(name == null ? "header" : name.getText()).append(' ');
		}
		return names.toString().trim();
	}

	private void waitRows(final String expected) throws Exception {
		until(() -> rows().equals(expected));
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	/** A finger drag on the list from y0 to y1, slow enough not to fling. */
	private void drag(int y0, int y1) {
		// lets a pending layout pass run first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		int steps = 20;
		for (int i = 1; i <= steps; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100,
					y0 + (y1 - y0) * i / steps, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 50 + 500, MotionEvent.ACTION_UP, 100, y1, 0));
		// Leaves time for the scroll to settle and any load it starts to begin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Scrolls up to the end of the list with a few drags. */
	private void toEnd() {
		// Eight drags of 320 px each.
		for (int i = 0; i < 8; i++) {
			drag(340, 20);
		}
	}

	/** Gives a request that may be under way the time to come back. */
	private static void settle() throws Exception {
		// Real time for the reply thread, then idle so the posted result is applied.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void headerFirstThenUsersFilteredSearchedAndOpened() throws Exception {
		String a = other(1, 2, "小红");
		other(2, 1, "小明");
		String c = other(3, 2, "小丽");
		// 小红 turns 20 tomorrow
		server.profile(a).put("birthday", LocalDate.now().minusYears(20).plusDays(1).toString());
		openMain();
		// Users are listed in the order they were created.
		waitRows("header 小红 小明 小丽");
		assertEquals("19", MessagePageTest.text(list, 2, R.id.age_txt));

		click(R.id.filter_btn);
		click(R.id.female_btn);
		waitRows("header 小红 小丽");
		assertEquals("在线(女)", ((TextView) main.findViewById(R.id.filter_txt)).getText().toString());
		click(R.id.filter_btn);
		click(R.id.male_btn);
		waitRows("header 小明");
		click(R.id.filter_btn);
		click(R.id.all_btn);
		waitRows("header 小红 小明 小丽");

		click(R.id.search_btn);
		((TextView) main.findViewById(R.id.id_edt)).setText(c);
		waitRows("header 小丽");
		((TextView) main.findViewById(R.id.id_edt)).setText("");
		waitRows("header 小红 小明 小丽");

		// list row 2 shows 小红, the first user
		shadowOf(list).performItemClick(2);
		Intent next = started(main);
		assertEquals(SpaceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(a, next.getStringExtra("userId"));
	}

	@Test
	public void loadMoreStopsAtTheEndUntilPullToRefresh() throws Exception {
		StringBuilder all = new StringBuilder("header");
		for (int n = 1; n <= 20; n++) {
			other(n, 1, "用户" + n);
			all.append(" 用户").append(n);
		}
		openMain();
		// The first page holds ten users: the text up to " 用户11" is header plus 用户1 to 用户10.
		waitRows(all.substring(0, all.indexOf(" 用户11")));

		toEnd();
		waitRows(all.toString());

		// page 3 is past the end; after that no more pages are asked for, even when there is one
		toEnd();
		settle();
		// Added after the end was reached; rows stay unchanged only if no more pages are asked
		// for.
		other(21, 1, "用户21");
		toEnd();
		settle();
		assertEquals(all.toString(), rows());

		server.profile(server.user("13900000011")).put("nickname", "改名");
		// The drag must begin at the top of the list, where pulling down refreshes it.
		list.setSelection(0);
		drag(20, 340);
		// The trailing space makes "用户1 " match user 1 only, not 用户10.
		waitRows(all.substring(0, all.indexOf(" 用户11")).replace("用户1 ", "改名 "));
	}
}
