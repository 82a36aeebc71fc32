/*
 * Robolectric base for tests that drive the app through its real screens against ShopServer and
 * CardGateway, from the splash screen on. Before each test it resets the app's static login and
 * SDK flags and starts and resets both servers. Helpers then build whatever activity a screen
 * starts (follow, launch, answerForResult) and poll the main looper with real sleeps (idleUntil,
 * settle), because server replies arrive on other threads. Read-only queries (texts, badge,
 * dialogText, popup) walk the view tree so tests can assert on what a user would see.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrovia.gxclz.activity.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CardGateway;
import standin.ShopServer;

/** Starts the stand-in servers and drives the app as a user would: from the splash screen on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Runs before every subclass test. The statics are cleared first so screens built later start
	 * logged out. start is called every time and reset follows it, so each test begins from what
	 * reset sets up.
	 */
	@Before
	public void startServers() throws Exception {
		// Process-wide state of the app outlives one test in Robolectric's sandbox: start it over.
		com.lanrovia.gxclz.app.SystemConfig.isLogin = false;
		com.lanrovia.gxclz.app.SystemConfig.loginUserModel = null;
		com.lanrovia.gxclz.app.SystemConfig.hasNewVersion = false;
		// Passes 0 to MainTabActivity.remind as part of the per-test static reset.
		com.lanrovia.gxclz.activity.MainTabActivity.remind(0);
		ShopServer.start();
		ShopServer.reset();
		CardGateway.start(8820);
		CardGateway.reset();
		// payment SDK stand-ins answer unpaid unless a test says otherwise
		com.unionpay.UPPayAssistEx.paid = false;
		com.allinpay.appayassistex.APPayAssistEx.paid = false;
		com.alipay.sdk.app.PayTask.paid = false;
		com.tencent.mm.sdk.openapi.WXAPIFactory.wxAppInstalled = false;
		com.tencent.mm.sdk.openapi.WXAPIFactory.paid = false;
	}

	/** Idles the main looper until the condition holds; replies arrive from server threads. */
	public static void idleUntil(Callable<Boolean> condition) {
		try {
			// Each round idles the looper before checking the condition, so callbacks posted from
			// server threads run first. 400 rounds with 25 ms sleeps give roughly 10 s of wall
			// time before the test fails.
			for (int i = 0; i < 400; i++) {
				ShadowLooper.idleMainLooper();
				// A null result from the condition counts as false.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(25);
			}
		} catch (Exception e) {
			// Any exception from the condition, including an interrupted sleep, fails the test as
			// an AssertionError.
			throw new AssertionError(e);
		}
		fail("condition not reached");
	}

	/** Idles the main looper for a while, letting pending replies land. */
	public static void settle() {
		// Unlike idleUntil there is no condition: it always takes about 20 × 25 ms = 0.5 s.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt stops early and skips the final idle.
				return;
			}
		}
		// The extra idle runs anything posted during the last sleep.
		ShadowLooper.idleMainLooper();
	}

	/** Launches the splash screen and runs the clock past it; returns the screen it opens. */
	public static Activity startApp() {
		// setup() runs create, start and resume before settle lets the first replies land.
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		// Advances the looper clock by 7 seconds, so any message the splash posted with a delay up
		// to that long fires before follow reads the started intent.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		return follow(splash);
	}

	/** Starts the activity that the given one asked for, as the system would. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
		// the next one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return launch(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		try {
			// Needs an explicit intent, because the class is loaded from the component name.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// Passing the intent makes it the new activity's getIntent(), as a real launch would.
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Every text the visible views of the tree show. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An invisible or gone view hides its whole subtree. Only this view's own visibility is
		// checked, not its ancestors above root.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their text is collected. Empty texts are
		// skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		// Depth-first and pre-order, so texts come in layout order; tests rely on this with
		// indexOf(label) + 1.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Logs the seed user in through the login screen; returns the screen the login returns to. */
	public static Activity login(String account, String psw) {
		// The LoginActivity is built here on its own, not from an intent; callers usually call
		// back(main) afterwards so the main screen resumes.
		Activity login = Robolectric.buildActivity(com.lanrovia.gxclz.activity.LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_account)).setText(account);
		((TextView) login.findViewById(R.id.et_psw)).setText(psw);
		login.findViewById(R.id.btn_login).performClick();
		// Waits on SystemConfig.isLogin, which startServers clears, so it passes only once this
		// login has succeeded.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return com.lanrovia.gxclz.app.SystemConfig.isLogin;
			}
		});
		return login;
	}

	/** The child screen finished: its result goes to the screen that started it for a result. */
	public static void result(Activity parent, Activity child) {
		// Precondition: the child must already have called finish.
		assertTrue("still open", child.isFinishing());
		// The child's own intent is handed back as the request; Robolectric matches it against the
		// parent's start-for-result requests to find the request code.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/** The screen above closed: the activity under it is paused and resumed, as the system would. */
	public static void back(Activity a) {
		// Pausing then resuming reruns the activity's onPause/onResume logic, for example after a
		// login screen closes.
		android.app.Instrumentation ins = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		ins.callActivityOnPause(a);
		ins.callActivityOnResume(a);
		settle();
	}

	/** Clicks the main screen's tab (0 home, 1 category, 2 cart, 3 pay, 4 my). */
	public static void tab(Activity main, int index) {
		((ViewGroup) main.findViewById(R.id.layout_tab)).getChildAt(index).performClick();
		// The tab's content may load from the server, so settle lets those replies land.
		settle();
	}

	/** The message of the latest dialog still showing (CustomDialog), or null. */
	public static String dialogText() {
		// Looks only at the newest dialog, so if a dialog of another type was shown later, this
		// returns null even while an older CustomDialog is still showing.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d instanceof com.lanrovia.gxclz.view.CustomDialog && d.isShowing()
				? ((TextView) d.findViewById(R.id.message)).getText().toString() : null;
	}

	/** Clicks the view and waits for the toast it leads to; returns its text. */
	public static String toastAfter(View v) {
		// Clearing old toasts first keeps an earlier toast with the same text from ending the
		// wait.
		org.robolectric.shadows.ShadowToast.reset();
		v.performClick();
		idleUntil(() -> latestToast() != null);
		return latestToast();
	}

	/** Clicks the view and waits for the message dialog it leads to; returns its text. */
	public static String dialogAfter(View v) {
		// Nothing is cleared first, so a CustomDialog that is already showing ends the wait at
		// once.
		v.performClick();
		idleUntil(() -> dialogText() != null);
		return dialogText();
	}

	/** Clicks the OK (positive) button of the latest dialog. */
	public static void dialogOk() {
		// Precondition: the newest dialog of any type has a positiveButton view.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		settle();
	}

	/** Text of the visible cart badge under root, or null. */
	public static String badge(View root) {
		// Finds the first visible BadgeView depth-first, so with several badges under root the
		// earliest in the tree wins.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Checked before ViewGroup, so a badge's own children are never searched.
		if (root instanceof com.lanrovia.gxclz.view.BadgeView) {
			return ((TextView) root).getText().toString();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				String b = badge(((ViewGroup) root).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	public static String latestToast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	public static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The newest app dialog (CustomDialog) shown, or null. */
	public static android.app.Dialog latestDialog() {
		List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		// Scans newest first and recognises app dialogs by their message view, not by type, so
		// dismissed dialogs still count.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).findViewById(R.id.message) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The message of the newest app dialog shown, showing still or not, or null. */
	public static String shownDialogText() {
		android.app.Dialog d = latestDialog();
		return d == null ? null : ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	/** Taps the tab with this label on the main screen. */
	public static void tab(Activity main, String label) {
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.layout_tab);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Every child whose tv_tab matches is clicked. An unknown label clicks nothing and
			// does not fail.
			if (label.equals(((TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab)).getText().toString())) {
				tabs.getChildAt(i).performClick();
			}
		}
		settle();
	}

	/** Waits until the given activity starts one for a result (an SDK stand-in), builds that one and hands its answer back. */
	@SuppressWarnings("unchecked")
	public static void answerForResult(final Activity from) {
		// A one-element array lets the anonymous Callable hand the request it found back to this
		// method.
		final org.robolectric.shadows.ShadowActivity.IntentForResult[] req = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// plain startActivity calls are listed here too, with requestCode -1
				while ((req[0] = shadowOf(from).getNextStartedActivityForResult()) != null && req[0].requestCode < 0) {
				}
				return req[0] != null;
			}
		});
		try {
			// The result code and intent are read right after setup, so the activity must set its
			// result while it is being created, started or resumed.
			Activity sdk = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(req[0].intent.getComponent().getClassName()), req[0].intent).setup().get();
			shadowOf(from).receiveResult(req[0].intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		settle();
	}

	/** Content view of the popup window shown last, or null. */
	public static View popup() {
		android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w == null ? null : w.getContentView();
	}

	/** Idles until a shown popup window holds the text; returns its content. */
	public static View idleUntilPopup(final String text) {
		// All three must hold: a popup exists, it is still showing, and its content shows the
		// text.
		idleUntil(() -> popup() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
				&& texts(popup()).contains(text));
		return popup();
	}

	/** Idles until the view tree shows the text. */
	public static void idleUntilShown(final View root, final String text) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(root).contains(text);
			}
		});
	}

	/** Scrolls the list to its last data row and lets the clock run so the list lays out. */
	public static void scrollToEnd(android.widget.ListView lv) {
		// Index of the last data row. For example, 1 header, 10 rows and 1 footer give a count of
		// 12 and a selection of 12 − 1 − 1 = 10, the tenth row; position 0 is the header.
		lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
		// Running the clock 100 ms lets layout and scroll callbacks run, which is when a paging
		// list sees that it reached the end.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Scrolls the list back to its top, then to its last data row again. */
	public static void scrollToEndAgain(android.widget.ListView lv) {
		// Going to the top first makes the next scroll to the end a fresh change for the list's
		// scroll handling.
		lv.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		scrollToEnd(lv);
	}

	/** How long the stand-in holds replies back while a test acts on pending requests. */
	public static final long HOLD = 1000;

	/** Stops holding replies back, waits until the held ones are sent and lets them land. */
	public static void releaseReplies() {
		// Only replies sent from now on are undelayed; replies already held keep their HOLD delay.
		ShopServer.setReplyDelay(0);
		try {
			// Waits HOLD + 300 = 1300 ms so every held reply has been sent before settle delivers
			// it.
			Thread.sleep(HOLD + 300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		settle();
	}

	/** Idles, letting the clock run (image loaders deliver in timed batches), until the image is set. */
	public static void idleUntilImage(final android.widget.ImageView iv) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll also advances the clock 100 ms so timed batches get delivered.
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				return iv.getDrawable() != null;
			}
		});
	}
}
