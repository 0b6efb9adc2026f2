/*
 * Tests the shake screen by feeding accelerometer readings through the shadow sensor manager and
 * advancing the main looper for the draw steps. A server seed is set before the class and cleared
 * after it, which keeps the bean draws the same on every run. The tests check the win and miss
 * panels and the daily count. They also check the ad pager's wrap-around and details link,
 * sharing, and that the sensor listener is gone once the screen is paused or destroyed.
 */
package com.milatec.shakefox.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.milatec.frame.config.Config;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.menu.exchange.PosterDetailsAty;
import com.milatec.shakefox.ui.menu.exchange.ShakeAty;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** Shaking for gold beans. Seed 28 makes the server's draws 3, 0, 7 beans. */
public class ShakeTest extends MenuCase {

	@BeforeClass
	public static void fixDraws() {
		System.setProperty("shopserver.seed.random", "28");
	}

	@AfterClass
	public static void freeDraws() {
		// Clearing the property after the class keeps the fixed draws from reaching other test
		// classes.
		System.clearProperty("shopserver.seed.random");
	}

	/**
	 * Registers an accelerometer with the shadow sensor manager only when none exists, so repeated
	 * calls add no second sensor.
	 */
	private SensorManager sensors() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		return sm;
	}

	/** A still phone, then a sharp jolt a little later. */
	private void shake() throws InterruptedException {
		SensorManager sm = sensors();
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The first reading is gravity alone on the z axis, and the second adds a large x value
		// 120 ms of real time later.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 0, 0, 9.8f }).build());
		Thread.sleep(120);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 2000, 0, 9.8f }).build());
	}

	private static void after(ShakeAty aty, int ms, int panel) {
		// The looper is advanced by the given time first, so delayed steps run before the panel's
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		waitFor(() -> aty.findViewById(panel).getVisibility() == View.VISIBLE);
	}

	/** Draws the pager frame by frame, as the screen does, until its scroll has run out. */
	private static void settle(View pager) {
		// A 1×1 bitmap is enough to give draw a canvas; fifty frames of 20 ms cover one second,
		// and a ViewPager advances its smooth scroll while it draws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pager.getRootView().draw(canvas);
		}
	}

	private ShakeAty open() {
		// The accelerometer is registered before the screen starts, so it is present when the
		// screen looks for it.
		sensors();
		ShakeAty aty = start(ShakeAty.class, null);
		ViewPager pager = aty.findViewById(R.id.viewPager);
		waitFor(() -> pager.getAdapter() != null);
		return aty;
	}

	@Test
	public void shakingWinsMissesAndStopsAtTheDailyLimit() throws Exception {
		login();
		ShakeAty aty = open();
		shake();
		// The shake shows this layout at once, and the result panel appears only after the looper
		// has run 1300 ms.
		assertEquals(View.VISIBLE, aty.findViewById(R.id.aty_shark_linearLayout).getVisibility());
		after(aty, 1300, R.id.aty_shark_linlayWin);
		assertEquals("获得金豆3个", text(aty, R.id.aty_shark_tvGoldBean));
		assertEquals("恭喜你摇中了3个金豆", text(aty, R.id.aty_shark_tvSuccessMessage));
		assertEquals("继续摇\n今日还有2次", text(aty, R.id.aty_shark_fbtnNum));

		press(aty, R.id.aty_shark_fbtnNum);
		after(aty, 1600, R.id.aty_shark_linlayNotWin);
		assertEquals("继续摇\n今日还有1次", text(aty, R.id.aty_shark_fbtnNum));
		press(aty, R.id.aty_shark_imgvRight);
		press(aty, R.id.aty_shark_imgvLeft);
		// Moving the ad pager right and back must not use up a shake.
		assertEquals("继续摇\n今日还有1次", text(aty, R.id.aty_shark_fbtnNum));
		press(aty, R.id.aty_shark_fbtnNum);
		after(aty, 1600, R.id.aty_shark_linlayWin);
		assertEquals("获得金豆7个", text(aty, R.id.aty_shark_tvGoldBean));
		press(aty, R.id.aty_shark_fbtnNum);
		after(aty, 1600, R.id.aty_shark_linlayNotWin);
		assertEquals("今天的次数已用完", text(aty, R.id.aty_shark_tvDefeatMessage));
		// At the limit the defeat panel shows the limit message and hides the try-again prompt.
		assertEquals(View.INVISIBLE, aty.findViewById(R.id.aty_shark_tvAgain).getVisibility());
		assertEquals("继续摇\n今日还有0次", text(aty, R.id.aty_shark_fbtnNum));
		// Three draws of 3, 0 and 7 beans raise member "1" from 260 to 270; the refused fourth
		// press adds nothing.
		assertEquals("270", beans("1"));
	}

	@Test
	public void detailsShowTheAdOnScreen() {
		login();
		ShakeAty aty = open();
		press(aty, R.id.aty_shark_btnDetails);
		PosterDetailsAty details = follow(aty, PosterDetailsAty.class);
		waitFor(() -> text(details, R.id.aty_posterdetails_tvName).equals("新生开学季"));
		assertEquals("开学季全场满50减6，快来囤货吧！", text(details, R.id.aty_posterdetails_tvContent));
	}

	@Test
	public void flauntingSharesTheApp() {
		login();
		ShakeAty aty = open();
		press(aty, R.id.aty_shark_tvFlaunt);
		Intent chooser = nextStarted(aty);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("免费零食，送上你的床！", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.demoapp.example/app.html"));
		assertEquals("image/*", send.getType());
	}

	/** The pager's ends wrap: left of the first ad is the last, right of the last is the first. */
	@Test
	public void arrowsGoRoundTheAds() {
		login();
		ShakeAty aty = open();
		ViewPager pager = aty.findViewById(R.id.viewPager);
		// Each pair is the control pressed and the page expected after it, and the details screen
		// must then receive that page number as its ad id; going left lands on 3 and going right
		// from 3 lands on 1.
		int[][] moves = { { R.id.aty_shark_imgvLeft, 3 }, { R.id.aty_shark_imgvRight, 1 }, { R.id.aty_shark_tvTrade, 2 },
				{ R.id.aty_shark_imgvRight, 3 }, { R.id.aty_shark_imgvRight, 1 } };
		for (int[] move : moves) {
			press(aty, move[0]);
			settle(pager);
			assertEquals(move[1], pager.getCurrentItem());
			press(aty, R.id.aty_shark_btnDetails);
			assertEquals("" + move[1], nextStarted(aty).getStringExtra("ad_id"));
		}
	}

	/** A shake draws even when the ads failed to load; leaving right after a shake draws nothing more. */
	@Test
	public void aShakeWithoutAdsDrawsAndLeavingRightAfterOneStopsListening() throws Exception {
		login();
		SensorManager sm = sensors();
		network(false);
		// The controller gives direct control over pause, stop and destroy, which the test needs
		// to leave the screen right after a shake.
		ActivityController<ShakeAty> controller = Robolectric.buildActivity(ShakeAty.class).setup();
		waitFor(() -> toast() != null);
		network(true);
		shake();
		after(controller.get(), 1300, R.id.aty_shark_linlayWin);
		Thread.sleep(1000);
		shake();
		controller.pause().stop().destroy();
		// Any delayed work from the last shake would run within these 1300 ms, and by then the
		// screen must have unregistered its listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	/**
	 * A member found logged out by a shake logs in: the next shake draws once, and leaving the
	 * screen stops listening.
	 */
	@Test
	public void afterTheLoginItAskedForAShakeDrawsOnce() throws Exception {
		login();
		SensorManager sm = sensors();
		ActivityController<ShakeAty> controller = Robolectric.buildActivity(ShakeAty.class).setup();
		ShakeAty aty = controller.get();
		waitFor(() -> ((ViewPager) aty.findViewById(R.id.viewPager)).getAdapter() != null);
		// Only the app's login flag is cleared, so the shake finds the member logged out and asks
		// to log in.
		Config.setLoginState(false);
		shake();
		assertEquals("摇一摇需先登陆，是否去登陆?", shadowOf(dialog()).getMessage().toString());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		IntentForResult asked = shadowOf(aty).getNextStartedActivityForResult();
		// Pausing before the login and resuming after it stands for leaving for the login screen
		// and coming back; resume must leave exactly one listener registered, not two.
		controller.pause();
		logInOn(asked.intent, PHONE);
		shadowOf(aty).receiveResult(asked.intent, 1638, null);
		controller.resume();
		assertEquals(1, shadowOf(sm).getListeners().size());
		Thread.sleep(1000);
		shake();
		after(aty, 1300, R.id.aty_shark_linlayWin);
		// Two shakes left means exactly one draw happened after the login.
		assertEquals("继续摇\n今日还有2次", text(aty, R.id.aty_shark_fbtnNum));
		controller.pause();
		// Pausing alone must already remove the listener.
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}
}
