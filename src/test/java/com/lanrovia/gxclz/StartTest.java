/*
 * Checks the start path: with the shop open the app lands on MainTabActivity, and with the shop
 * closed it lands on ShopCloseMsgActivity, showing the message the server sent.
 */
package com.lanrovia.gxclz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lanrovia.gxclz.activity.MainTabActivity;
import com.lanrovia.gxclz.activity.ShopCloseMsgActivity;

import org.junit.Test;

import standin.ShopServer;

/** The start: splash, then the main tabs, or the closed screen with the server's message. */
public class StartTest extends AppTestBase {

	@Test
	public void openShopStartsIntoTheMainTabs() {
		Activity main = startApp();
		assertTrue(main instanceof MainTabActivity);
		assertTrue(texts(main.getWindow().getDecorView()).contains("首页"));
	}

	@Test
	public void closedShopShowsTheServersMessage() {
		// The closed state and its message are set before start, so the check made at startup sees
		// them.
		ShopServer.setShopClosed(true, "春节放假，初八开业");
		Activity closed = startApp();
		assertTrue(closed instanceof ShopCloseMsgActivity);
		assertEquals("春节放假，初八开业", ((TextView) closed.findViewById(R.id.tv_shop_close_msg)).getText().toString());
	}
}
