/*
 * Checks the member centre tab of MainAty logged out, logged in and after logout, and how many
 * login receivers it leaves. mine opens the main activity and presses the mine tab, and each test
 * starts there. Logged out, the entries that need a member lead to LoginAty, one of them through a
 * confirm dialog first. Logged in, the same entries open their own screens. The last test switches
 * tabs and back, then counts the application's receivers for AppConfig.ACTION_ADD_LOGIN.
 */
package com.milatec.shakefox.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.milatec.frame.config.Config;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.ui.MainAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.ShopCase;
import com.milatec.shakefox.ui.order.MyOrderAty;

import org.junit.Test;

/** The member centre tab: logged out, logging in, its rows, and logging out. */
public class MineFgtTest extends ShopCase {

	private MainAty mine() {
		MainAty aty = main();
		press(aty, R.id.main_mine);
		return aty;
	}

	@Test
	public void loggedOutTheCentreOffersTheLoginEverywhere() {
		MainAty aty = mine();
		assertEquals(View.VISIBLE, aty.findViewById(R.id.mine_linlay_login_befor).getVisibility());
		assertEquals(View.GONE, aty.findViewById(R.id.mine_tv_excit).getVisibility());
		press(aty, R.id.mine_tv_order);
		follow(aty, LoginAty.class);
		press(aty, R.id.mine_linlay_account_and_security);
		// Account and security asks first in a dialog, and only the positive button leads on to
		// the login screen.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		follow(aty, LoginAty.class);
		press(aty, R.id.mine_btn_login);
		LoginAty login = follow(aty, LoginAty.class);
		((TextView) login.findViewById(R.id.aty_login_textAccount)).setText(PHONE);
		((TextView) login.findViewById(R.id.aty_login_textPass)).setText(PASSWORD);
		press(login, R.id.aty_login_fbtnLogin);
		// Logging in must update the tab without reopening it, which the wait on the logged-in
		// layout checks.
		waitFor(() -> aty.findViewById(R.id.mine_linlay_login_after).getVisibility() == View.VISIBLE);
		// Name, balance and gold beans are joined with spaces so that one assertion covers all
		// three texts.
		assertEquals("小狐狸 余额:100.00元 金豆:260", text(aty, R.id.fgt_mine_tv_user_name) + " "
				+ text(aty, R.id.fgt_mine_tv_user_money) + " " + text(aty, R.id.fgt_mine_tv_goldbean_count));
	}

	@Test
	public void loggedInTheCentreShowsTheMemberOpensItsRowsAndLogsOut() {
		login();
		// The local balance is set to a wrong value before the tab opens. The wait below therefore
		// shows the tab reloads the member from the server, which still holds 100.00.
		app.getUserInfo().put("balance", "1.00");
		MainAty aty = mine();
		waitFor(() -> "余额:100.00元".equals(text(aty, R.id.fgt_mine_tv_user_money)));
		press(aty, R.id.mine_tv_order);
		follow(aty, MyOrderAty.class);
		press(aty, R.id.mine_tv_attention);
		assertEquals("我的关注", follow(aty, MyAttentionAty.class).getActionBar().getTitle());
		press(aty, R.id.mine_linlay_login_after);
		follow(aty, PersonalInfoAty.class);
		press(aty, R.id.mine_linlay_account_and_security);
		follow(aty, AccountAndSecurityAty.class);
		press(aty, R.id.mine_tv_setting);
		follow(aty, SettingAty.class);

		// Logging out must clear the login flag and the member map, reset the address id to 0 and
		// the first-login flag, and show the logged-out layout again.
		press(aty, R.id.mine_tv_excit);
		assertFalse(Config.isLogin());
		assertTrue(app.getUserInfo().isEmpty());
		assertEquals("0", AppConfig.getaddress_id(app));
		assertTrue(AppConfig.isFirstLogin(app));
		assertEquals(View.VISIBLE, aty.findViewById(R.id.mine_linlay_login_befor).getVisibility());
	}

	@Test
	public void theCentreOpenedAgainListensForLoginsOnce() {
		MainAty aty = mine();
		press(aty, R.id.main_classification);
		press(aty, R.id.main_mine);
		// Exactly one receiver for the login action may remain after the tab has been shown twice.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
				.filter(r -> r.getIntentFilter().hasAction(AppConfig.ACTION_ADD_LOGIN)).count());
	}
}
