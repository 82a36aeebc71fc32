/*
 * Adds account-screen steps on top of AppTestBase. myTab drives the app from splash to the main
 * screen and stores its controller in mainCtl, which backToMain later uses. click, type, text,
 * awaitDialog and press act on views and CustomDialog buttons, and they idle the main looper so
 * that posted work runs.
 */
package com.lanrovia.gxclz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrovia.gxclz.activity.MainTabActivity;
import com.lanrovia.gxclz.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Steps of the account screens: the My tab, typing, clicking, and the app's CustomDialog. */
public abstract class AccountTestBase extends AppTestBase {

	protected ActivityController<MainTabActivity> mainCtl;

	/** Starts the app from the splash screen and opens the "我的" tab of the main screen. */
	protected MainTabActivity myTab() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		// Advancing the main looper by seven seconds lets the splash screen's delayed work run,
		// including starting the main screen read below.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		mainCtl = Robolectric.buildActivity(MainTabActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		settle();
		MainTabActivity main = mainCtl.get();
		((ViewGroup) main.findViewById(R.id.layout_tab)).getChildAt(4).performClick();
		settle();
		return main;
	}

	/** The main screen comes to the front again (a screen above it closed, or it got a new intent). */
	protected void backToMain(Intent intent) {
		if (intent != null) {
			mainCtl.newIntent(intent);
		}
		// Pausing then resuming replays the lifecycle, so onResume code runs as if a screen above
		// had closed.
		mainCtl.pause().resume();
		settle();
	}

	/** Clicks the view and starts the screen it asked for. */
	protected static Activity open(Activity from, int viewId) {
		click(from, viewId);
		return follow(from);
	}

	protected static void click(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		// Idling runs the work the click posted, such as showing a dialog or starting a request,
		// before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	protected static void type(Activity a, int viewId, String text) {
		((TextView) a.findViewById(viewId)).setText(text);
	}

	protected static String text(Activity a, int viewId) {
		return ((TextView) a.findViewById(viewId)).getText().toString();
	}

	/** Idles until a dialog shows the message. */
	protected static void awaitDialog(final String message) {
		idleUntil(() -> message.equals(dialogText()));
	}

	/** Clicks a button (R.id.positiveButton / negativeButton) of the showing dialog. */
	protected static void press(int buttonId) {
		// This acts on the most recent dialog, so callers first wait for the one they mean, for
		// example with awaitDialog.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		settle();
	}

	protected static String pref(String key) {
		// Reads the app's "zqgxclz" preferences in private mode; a missing key gives null.
		return app().getSharedPreferences("zqgxclz", 0).getString(key, null);
	}
}
