/*
 * Walks registration, password reset and password change through their screens, and proves each
 * result by logging in through MemberCase.logIn. The two-step flows run screen by screen: each
 * following activity is started from the intent its parent launched, and the child's result code
 * is fed back with receiveResult so the parent finishes. SMS codes are read from the test server
 * by phone number with server.smsCode. The last test moves the main looper clock past the code
 * button's countdown.
 */
package com.milatec.shakefox.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.milatec.shakefox.ui.R;

import org.junit.Test;

import java.time.Duration;

/** Registration, a forgotten password and a password change. */
public class RegisterAndPasswordTest extends MemberCase {

	/**
	 * The phone used for the new registration.
	 */
	private static final String NEW_PHONE = "13900000009";

	@Test
	public void registerInTwoStepsThenTheNewMemberLogsIn() {
		LoginAty login = start(LoginAty.class, null);
		press(login, R.id.aty_login_tvRegister);
		Intent first = next(login, RegisterOneAty.class);
		RegisterOneAty one = start(RegisterOneAty.class, first.getExtras());
		type(one, R.id.aty_register_textAccount, NEW_PHONE);
		press(one, R.id.aty_register_fbtnFindVc);
		waitFor(() -> "验证码已发送，请注意查收".equals(toast()));
		// The code the server sent to this phone is typed back, so step one passes only with that
		// code.
		type(one, R.id.aty_register_textVc, server.smsCode(NEW_PHONE));
		press(one, R.id.aty_register_fbtnRegister);
		// Step one checks the code with the server before starting step two, so the started intent
		// has to be waited for.
		waitFor(() -> shadowOf(one).peekNextStartedActivity() != null);
		Intent second = next(one, RegisterTwoAty.class);
		assertEquals(NEW_PHONE, second.getStringExtra("phone"));

		RegisterTwoAty two = start(RegisterTwoAty.class, second.getExtras());
		type(two, R.id.aty_register_two_extPassword, "abc123");
		// Differing passwords are refused with a toast.
		type(two, R.id.aty_register_two_textRePassword, "abc124");
		press(two, R.id.aty_register_two_fbtnRegister);
		assertEquals("密码与确认密码必须一致", toast());
		type(two, R.id.aty_register_two_textRePassword, "abc123");
		press(two, R.id.aty_register_two_fbtnRegister);
		waitFor(two::isFinishing);
		assertEquals("注册成功", toast());
		// Registration ends with result code 1638, and passing that code back to step one must
		// finish it too.
		assertEquals(1638, shadowOf(two).getResultCode());
		shadowOf(one).receiveResult(second, 1638, null);
		assertTrue(one.isFinishing());
		// logIn returns the account phone on success or the error: text on failure, so getting the
		// new phone back shows the member exists with that password.
		assertEquals(NEW_PHONE, logIn(NEW_PHONE, "abc123"));
	}

	@Test
	public void resetAForgottenPasswordThenTheNewOneLogsIn() {
		LoginAty login = start(LoginAty.class, null);
		press(login, R.id.aty_login_tvFindPass);
		FindPassAty find = start(FindPassAty.class, next(login, FindPassAty.class).getExtras());
		type(find, R.id.aty_findpass_textAccount, PHONE);
		press(find, R.id.aty_findpass_fbtnfind);
		// Submitting before a code is requested is refused because the code field is empty.
		assertEquals("验证码不能为空", toast());
		press(find, R.id.aty_findpass_fbtnFindVc);
		waitFor(() -> "验证码已发送，请注意查收".equals(toast()));
		type(find, R.id.aty_findpass_textVc, server.smsCode(PHONE));
		press(find, R.id.aty_findpass_fbtnfind);
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		Intent resetIntent = next(find, ResetPassAty.class);

		ResetPassAty reset = start(ResetPassAty.class, resetIntent.getExtras());
		type(reset, R.id.aty_resetpass_textPass, "654321");
		type(reset, R.id.aty_resetpass_textRePass, "654321");
		press(reset, R.id.aty_resetpass_fbtnfind);
		waitFor(reset::isFinishing);
		assertEquals("密码重置成功，请重新登录", toast());
		shadowOf(find).receiveResult(resetIntent, shadowOf(reset).getResultCode(), null);
		assertTrue(find.isFinishing());
		assertEquals(PHONE, logIn(PHONE, "654321"));
		// After the reset, the old password must fail with the server's wrong-password message.
		assertEquals("error:密码错误", logIn(PHONE, PASSWORD));
	}

	@Test
	public void changeThePasswordThenTheNewOneLogsIn() {
		login();
		AccountAndSecurityAty account = start(AccountAndSecurityAty.class, null);
		press(account, R.id.account_and_security_tv_repassword);
		ChangePasswordAty aty = start(ChangePasswordAty.class, next(account, ChangePasswordAty.class).getExtras());
		press(aty, R.id.aty_change_pass_word);
		// The fields are checked locally first: an empty current password, then new passwords that
		// differ.
		assertEquals("当前密码不能为空", shadowOf(dialog()).getMessage());
		type(aty, R.id.change_password_cetxt_current_passwords, "000000");
		type(aty, R.id.change_password_new_passwords, "654321");
		type(aty, R.id.change_password_new_passwords_success, "654320");
		press(aty, R.id.aty_change_pass_word);
		assertEquals("两次密码不同，请确认", shadowOf(dialog()).getMessage());
		type(aty, R.id.change_password_new_passwords_success, "654321");
		press(aty, R.id.aty_change_pass_word);
		// The current password is checked by the server. String.valueOf turns the dialog message,
		// which may be null or a CharSequence, into a string for equals.
		waitFor(() -> "当前密码错误".equals(String.valueOf(shadowOf(dialog()).getMessage())));
		assertFalse(aty.isFinishing());

		type(aty, R.id.change_password_cetxt_current_passwords, PASSWORD);
		press(aty, R.id.aty_change_pass_word);
		waitFor(aty::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals(PHONE, logIn(PHONE, "654321"));
	}

	@Test
	public void anotherCodeIsSentOnceTheCountdownHasRun() {
		login();
		ChangePasswordAty aty = start(ChangePasswordAty.class, null);
		press(aty, R.id.aty_change_password_fbtnFindVc);
		waitFor(() -> server.smsCode(PHONE) != null);
		String first = server.smsCode(PHONE);
		// Advancing the main looper 61 seconds lets the countdown end, so the button shows its
		// original text again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", text(aty, R.id.aty_change_password_fbtnFindVc));
		press(aty, R.id.aty_change_password_fbtnFindVc);
		// A second press must make the server send a code different from the first.
		waitFor(() -> !first.equals(server.smsCode(PHONE)));
	}
}
