package com.milatec.shakefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.milatec.frame.config.Config;
import com.milatec.frame.config.WeApplication;
import com.milatec.frame.tool.AppManager;
import com.milatec.shakefox.https.Member;
import com.milatec.frame.web.ApiListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import cn.zero.android.common.util.JSONUtils;
import shopserver.ShopServer;

/**
 * Runs each test against a fresh stand-in server, reached through the proxy setting as the app
 * reaches the shop's hosts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {

	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";

	protected ShopServer server;
	protected WeApplication app;

	/**
	 * The order screens build a date picker limited to the app's Calendar (the real clock), while the
	 * framework reads Robolectric's clock, which starts in 1970 and stands still unless a test moves it;
	 * a picker whose limit lies after the framework's now throws. On a device both are one clock, so the
	 * framework clock is put a little ahead of the real one, where it stays for the test.
	 */
	@Before
	public void startServer() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 10 * 60 * 1000);
		server = ShopServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = (WeApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		AppManager.getInstance().killAllActivity();
		server.stop();
	}

	/** Runs the main looper, where ApiTool answers, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Cuts the app off from the server (the proxy then points at a port nothing listens on), or joins it again. */
	protected void network(boolean up) {
		System.setProperty("http.proxyPort", up ? String.valueOf(server.port()) : "1");
	}

	/** Logs the seeded member in through the server, as LoginAty does. */
	protected void login() {
		final String[] reply = new String[1];
		new Member().login(PHONE, PASSWORD, new Listener() {
			@Override
			public void onComplete(String requestUrl, String jsonStr) {
				reply[0] = jsonStr;
			}
		});
		waitFor(() -> reply[0] != null);
		app.setUserInfo(JSONUtils.parseKeyAndValueToMap(reply[0]));
		Config.setLoginState(true);
	}

	/** Sends one request as the app does; answers the reply's data, or "error:" and its message. */
	protected static String call(Consumer<ApiListener> request) {
		final String[] reply = new String[1];
		request.accept(new Listener() {
			@Override
			public void onComplete(String requestUrl, String jsonStr) {
				reply[0] = jsonStr;
			}

			@Override
			public void onError(Map<String, String> error) {
				reply[0] = "error:" + error.get("message");
			}
		});
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	protected static String text(Activity aty, int id) {
		return ((TextView) aty.findViewById(id)).getText().toString();
	}

	protected static <T extends Activity> T start(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	protected static void press(Activity aty, int id) {
		aty.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen started next from that one, checked to be cls. */
	protected static Intent next(Activity from, Class<?> cls) {
		Intent intent = nextStarted(from);
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Sets up the screen that aty started last, after checking which one it is. */
	protected static <T extends Activity> T follow(Activity aty, Class<T> cls) {
		return start(cls, next(aty, cls).getExtras());
	}

	/** Picks an entry of the list dialog with that title once it shows. */
	protected static void choose(String title, int item) {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return dialog;
	}

	/** Whether a screen's progress dialog is showing. */
	protected static boolean progressShowing() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	protected static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Bundle extras(String... keyValues) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < keyValues.length; i += 2) {
			bundle.putString(keyValues[i], keyValues[i + 1]);
		}
		return bundle;
	}

	/** An ApiListener that records nothing; tests override what they watch. */
	public static class Listener implements ApiListener {
		public void onStarted() {
		}

		public void onLoading(long total, long current, boolean isUploading) {
		}

		public void onException(Exception e) {
		}

		public void onError(Map<String, String> error) {
		}

		public void onComplete(String requestUrl, String jsonStr) {
		}

		public void onCancelled() {
		}
	}
}
