/*
 * Covers the profile's nickname and avatar edits and topping up the balance, each checked on
 * screen and against the server. Edit screens run as separate activities. The test starts them
 * from the intent the profile launched, then hands their result code back with receiveResult so
 * the profile refreshes. Top-ups are tested twice: with no payment shadows the balance must stay
 * at 100.00, while the second test installs PaidAlipay and PaidWxPay, instruments both SDK
 * packages and expects each payment to raise the balance. openBalance reaches the balance screen
 * through account and security and checks the starting amount.
 */
package com.milatec.shakefox.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.milatec.shakefox.billing.PaidAlipay;
import com.milatec.shakefox.billing.PaidWxPay;
import com.milatec.shakefox.ui.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The profile with its nickname and avatar, and topping up the balance. */
public class ProfileAndBalanceTest extends MemberCase {

	@Test
	public void changeTheNicknameAndTheAvatarFromTheProfile() throws IOException {
		login();
		PersonalInfoAty info = start(PersonalInfoAty.class, null);
		waitFor(() -> loaded(info));
		assertEquals("小狐狸", text(info, R.id.aty_personalinfo_tv_nickname));
		assertEquals("100.00", text(info, R.id.aty_personalinfo_tv_money));
		assertEquals("260", text(info, R.id.aty_personalinfo_tv_goldbean));

		press(info, R.id.personalinfo_linlay_nickname);
		Intent editNick = next(info, EditNicknameAty.class);
		EditNicknameAty nick = start(EditNicknameAty.class, editNick.getExtras());
		// Saving an empty nickname must be refused with a toast.
		menu(nick, R.id.menu_save);
		assertEquals("请填写昵称", toast());
		type(nick, R.id.edit_nickname_etxt_name, "狐狸二号");
		menu(nick, R.id.menu_save);
		waitFor(nick::isFinishing);
		assertEquals("修改成功", toast());
		// The profile learns of the change only through the result it is given here.
		shadowOf(info).receiveResult(editNick, shadowOf(nick).getResultCode(), null);
		waitFor(() -> "狐狸二号".equals(text(info, R.id.aty_personalinfo_tv_nickname)));
		assertEquals("狐狸二号", app.getUserInfo().get("m_nickname"));

		press(info, R.id.personalinfo_linlay_head);
		Intent editHead = next(info, EditHandAty.class);
		EditHandAty head = start(EditHandAty.class, editHead.getExtras());
		press(head, R.id.edit_hand_fbtn_choose);
		Intent pick = nextStarted(head);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A small file starting with the PNG signature bytes is written and returned as the picked
		// image. Its upload is then expected to finish the head screen.
		File picture = File.createTempFile("picked", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		out.close();
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(head::isFinishing);
		assertEquals("头像修改成功", toast());
		shadowOf(info).receiveResult(editHead, shadowOf(head).getResultCode(), null);
		// The stored head path must contain /upload/head_1 and match what the server now returns
		// for the member.
		waitFor(() -> app.getUserInfo().get("m_head").contains("/upload/head_1"));
		assertEquals(app.getUserInfo().get("m_head"), memberInfo().get("m_head"));
	}

	@Test
	public void unpaidTopUpsLeaveTheBalance() {
		login();
		AccountBalanceAty aty = openBalance();
		press(aty, R.id.account_balance_btn_pay);
		// An empty amount is refused with a dialog, and so is a lone dot, which has no digits.
		assertEquals("请输入正确的充值金额", shadowOf(dialog()).getMessage());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		type(aty, R.id.account_balance_etxt_money, ".");
		press(aty, R.id.account_balance_btn_pay);
		assertTrue(dialog().isShowing());
		assertEquals("请输入正确的充值金额", shadowOf(dialog()).getMessage());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		type(aty, R.id.account_balance_etxt_money, "10");
		press(aty, R.id.account_balance_btn_pay);
		// Without payment shadows, the attempt must end with the progress closed and the last
		// dialog not showing.
		waitFor(() -> !progressShowing());
		assertFalse(dialog().isShowing());
		press(aty, R.id.account_balance_radiobtn_weixin_pay);
		press(aty, R.id.account_balance_btn_pay);
		waitFor(() -> !progressShowing());
		assertFalse(dialog().isShowing());
		// Neither unpaid attempt may change the balance, on screen or on the server.
		assertEquals("100.00元", text(aty, R.id.account_balance_tv_balance));
		assertEquals("100.00", memberInfo().get("balance"));
	}

	@Test
	@Config(shadows = { PaidAlipay.class, PaidWxPay.class }, instrumentedPackages = { "com.alipay.sdk", "com.tencent.mm.sdk" })
	public void paidTopUpsRaiseTheBalance() {
		login();
		AccountBalanceAty aty = openBalance();
		type(aty, R.id.account_balance_etxt_money, "10");
		press(aty, R.id.account_balance_btn_pay);
		// 10 added to the starting 100.00 gives 110.00. The second payment of 5.5 by the other
		// method then gives 115.50.
		waitFor(() -> "110.00元".equals(text(aty, R.id.account_balance_tv_balance)));
		assertEquals("充值成功", shadowOf(dialog()).getMessage());
		press(aty, R.id.account_balance_radiobtn_weixin_pay);
		type(aty, R.id.account_balance_etxt_money, "5.5");
		press(aty, R.id.account_balance_btn_pay);
		waitFor(() -> "115.50元".equals(text(aty, R.id.account_balance_tv_balance)));
		assertEquals("115.50", memberInfo().get("balance"));
	}

	private AccountBalanceAty openBalance() {
		AccountAndSecurityAty account = start(AccountAndSecurityAty.class, null);
		press(account, R.id.account_and_security_tv_account_balance);
		AccountBalanceAty aty = start(AccountBalanceAty.class, next(account, AccountBalanceAty.class).getExtras());
		assertEquals("100.00元", text(aty, R.id.account_balance_tv_balance));
		return aty;
	}
}
