package com.milatec.shakefox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milatec.shakefox.ui.LogoAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * Starts the app as a user would, with Robolectric as its host: the stand-in server behind the
 * proxy, LogoAty launched, the splash let pass, and the screens the app opens by itself followed.
 * Prints the screen reached, its class and the texts it shows. Not part of the test run; README
 * names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		ShopServer server = ShopServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		final Activity logo = Robolectric.buildActivity(LogoAty.class).setup().get();
		ServerCase.waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
		Activity screen = logo;
		Intent next;
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			screen = Robolectric.buildActivity(asActivity(next), next).setup().get();
			final long settled = System.currentTimeMillis() + 1500;
			ServerCase.waitFor(() -> System.currentTimeMillis() > settled);
		}
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen reached: " + screen.getClass().getName() + "\nTexts:" + (texts.length() == 0 ? " (none)" : texts));
		server.stop();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> asActivity(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
