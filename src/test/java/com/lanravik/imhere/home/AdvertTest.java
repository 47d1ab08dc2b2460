package com.lanravik.imhere.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.AdListACK.AdListItem;

import stubserver.Store;

/**
 * Adverts on the home screen: the default ones (831) before login, the user's own (830) after;
 * a tap opens AdVisitActivity, whose call button asks before dialing.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertTest {

	@Before
	public void setUp() throws Exception {
		HomeHost.reset();
	}

	@After
	public void logOut() throws Exception {
		HomeHost.logOut();
	}

	/** Taps the advert shown; returns the advert the screen opened for. */
	static Intent tapAdvert(MainActivity main) {
		View flipper = main.findViewById(R.id.home_adview);
		int[] at = new int[2];
		flipper.getLocationInWindow(at);
		float x = at[0] + flipper.getWidth() / 2f;
		float y = at[1] + flipper.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		return shadowOf(main).getNextStartedActivity();
	}

	static AdListItem shown(MainActivity main) {
		return (AdListItem) ((ViewFlipper) main.findViewById(R.id.home_adview)).getCurrentView().getTag();
	}

	/** A tap on an advert opens its page; its picture loads; calling asks first. */
	@Test
	public void tapAdvertOpensItsPageAndCallsAfterConfirm() throws Exception {
		final MainActivity main = HomeHost.startMainAndLoad();
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// before login: a default advert; the merchant phone is not known yet
		AdListItem advert = shown(main);
		Intent intent = tapAdvert(main);
		assertEquals(AdVisitActivity.class.getName(), intent.getComponent().getClassName());
		AdListItem opened = (AdListItem) intent.getSerializableExtra(AdVisitActivity.TAG_ADINFO);
		assertEquals(advert.title, opened.title);
		assertEquals("400-000-0000", opened.tel);

		// logged in: the user's own advert, and the merchant's phone (832)
		Store.Advert mine = new Store.Advert();
		mine.owner = "10099";
		mine.topic = "车友专享洗车";
		mine.detail = "会员到店洗车半价。";
		mine.joinProcess = "";
		mine.url = "http://www.service.example/activity/wash";
		mine.smallImage = Store.FILE_URL + "ad_check_small.png";
		mine.bigImage = Store.FILE_URL + "ad_check_big.png";
		HomeHost.server.store.adverts.add(mine);
		Store.User user = new Store.User();
		user.id = 10099;
		user.phone = "13800001005";
		HomeHost.login(user);
		// Android's ViewAnimator.removeAllViews shows the first child again; Robolectric's shadow keeps
		// its own index, which the default adverts' rotation may have moved on while logging in.
		final ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.home_adview);
		HomeHost.waitFor(() -> flipper.getChildAt(0).getTag() instanceof AdListItem
				&& "车友专享洗车".equals(((AdListItem) flipper.getChildAt(0).getTag()).title));
		flipper.setDisplayedChild(0);
		assertEquals(1, flipper.getChildCount());
		intent = tapAdvert(main);
		opened = (AdListItem) intent.getSerializableExtra(AdVisitActivity.TAG_ADINFO);
		assertEquals("02088886666", opened.tel);

		final AdVisitActivity visit = Robolectric.buildActivity(AdVisitActivity.class, intent).setup().get();
		assertEquals("车友专享洗车", ((TextView) visit.findViewById(R.id.home_activity_title)).getText().toString());
		assertEquals("\t会员到店洗车半价。", ((TextView) visit.findViewById(R.id.home_activity_detail)).getText().toString());
		assertEquals(View.GONE, visit.findViewById(R.id.home_activity_joinprocesstitle).getVisibility());
		assertEquals(View.VISIBLE, visit.findViewById(R.id.home_activity_url).getVisibility());
		HomeHost.waitFor(() -> ((ImageView) visit.findViewById(R.id.home_activity_adicon)).getDrawable() != null);
		visit.findViewById(R.id.home_activity_tel).performClick();
		assertEquals("确认拨打 02088886666", HomeHost.dialogMessage());
		HomeHost.clickDialogButton(R.id.positiveButton);
		Intent call = shadowOf(visit).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:02088886666", call.getDataString());

		// opened without an advert: it says so and closes
		AdVisitActivity empty = Robolectric.buildActivity(AdVisitActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdVisitActivity.class)).setup().get();
		assertEquals("广告异常", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
	}
}
