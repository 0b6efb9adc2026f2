/*
 * Covers the member screens reached from messages and from settings, against the test server.
 * Message, comment and exchange lists are read through MemberCase helpers: rows gives the adapter
 * count, row draws one row and reads a text view, and asksAgainAfterNextPage checks whether a list
 * asks for a further page. Child screens are opened in two steps: next reads the intent the parent
 * started, and start launches that class with the intent's extras. The comments test depends on
 * order, so both empty screens are checked before a comment and an exchange are created through
 * direct server calls.
 */
package com.milatec.shakefox.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.milatec.shakefox.https.Comment;
import com.milatec.shakefox.https.Exchange;
import com.milatec.shakefox.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Messages, comments, exchanges and attention; the settings screen and what it opens. */
public class MessagesAndSettingsTest extends MemberCase {

	@Test
	public void readTheMessagesAndOneMessage() {
		login();
		MyMessageAty aty = start(MyMessageAty.class, null);
		ListView list = (ListView) aty.findViewById(R.id.my_message_listview);
		// The test server holds two messages for this member, and their titles are checked in list
		// order.
		waitFor(() -> rows(list) == 2);
		assertEquals("红包到账", row(list, 0, R.id.listitem_mymessage_tv_title));
		assertEquals("欢迎加入摇尾狐", row(list, 1, R.id.listitem_mymessage_tv_title));
		// Both messages fit the first page, so a fling after the next page must not ask for
		// another.
		assertFalse(asksAgainAfterNextPage(list));
		// Clicking position 0 must start the detail screen with that message's log_id, here 2.
		list.performItemClick(null, 0, 0);
		Intent intent = next(aty, MyMessageDetailAty.class);
		assertEquals("2", intent.getStringExtra("log_id"));
		MyMessageDetailAty detail = start(MyMessageDetailAty.class, intent.getExtras());
		// The detail screen loads its message from the server; loaded turns true once only one
		// child is left in the content view.
		waitFor(() -> loaded(detail));
		assertEquals("红包到账", text(detail, R.id.mymessage_detail_tv_title));
		assertEquals("您获得了一个5元红包，7天内有效。", text(detail, R.id.mymessage_detail_tv_content));
		// The time is compared with the list row rather than a fixed string, so both screens must
		// format it the same way.
		assertEquals(row(list, 0, R.id.listitem_mymessage_tv_time), text(detail, R.id.mymessage_detail_tv_time));
	}

	@Test
	public void myCommentsAndExchangesShowRowsOrTheEmptyView() {
		login();
		MyCommentAty noComments = start(MyCommentAty.class, null);
		// With no comments or exchanges yet, each screen shows its ly_null view once loading ends.
		waitFor(() -> loaded(noComments));
		assertEquals(View.VISIBLE, noComments.findViewById(R.id.ly_null).getVisibility());
		MyExchangeAty noExchanges = start(MyExchangeAty.class, null);
		waitFor(() -> loaded(noExchanges));
		assertEquals(View.VISIBLE, noExchanges.findViewById(R.id.ly_null).getVisibility());

		// A comment and a cash exchange are created through the server APIs directly, so screens
		// started afterwards load one row each.
		call(l -> new Comment().addComment("2", "1", null, "5", "水很好喝", "1", l));
		call(l -> new Exchange().exchangeCash("1", "1", "", l));
		MyCommentAty comments = start(MyCommentAty.class, null);
		ListView commentList = (ListView) comments.findViewById(R.id.my_comment_list);
		waitFor(() -> rows(commentList) == 1);
		assertEquals("农夫山泉 550ml", row(commentList, 0, R.id.listitem_my_comment_tv_name));
		assertEquals("水很好喝", row(commentList, 0, R.id.listitem_my_comment_tv_comment));
		assertFalse(asksAgainAfterNextPage(commentList));
		MyExchangeAty exchanges = start(MyExchangeAty.class, null);
		ListView exchangeList = (ListView) exchanges.findViewById(R.id.my_exchange_listview);
		waitFor(() -> rows(exchangeList) == 1);
		assertEquals("5元代金券", row(exchangeList, 0, R.id.listitem_myexchange_tv_name));
		assertEquals("50", row(exchangeList, 0, R.id.listitem_myexchange_tv_number));
	}

	@Test
	public void helpArticlesAndFeedback() {
		SettingAty setting = start(SettingAty.class, null);
		press(setting, R.id.setting_tv_help);
		// The help screen is started from the extras of the intent the settings screen launched.
		HelpAndFeedBackAty help = start(HelpAndFeedBackAty.class, next(setting, HelpAndFeedBackAty.class).getExtras());
		ListView list = (ListView) help.findViewById(R.id.help_and_feedback_listview);
		// Three articles are expected. Tapping the second shows its title and body in a dialog.
		waitFor(() -> rows(list) == 3);
		assertEquals("配送范围与时间", row(list, 1, android.R.id.text1));
		list.performItemClick(null, 1, 1);
		assertEquals("配送范围与时间", shadowOf(dialog()).getTitle());
		assertEquals("本校区内，每天7:00-22:30配送。", shadowOf(dialog()).getMessage());

		press(help, R.id.help_and_feedback_tv_feedback);
		FeedBackAty feedback = start(FeedBackAty.class, next(help, FeedBackAty.class).getExtras());
		// The commit menu item checks the content first and the contact second, each with its own
		// toast, and only then sends the feedback.
		menu(feedback, R.id.menu_commit);
		assertEquals("请填写内容", toast());
		type(feedback, R.id.feedback_etxt_content, "希望早餐多几种");
		menu(feedback, R.id.menu_commit);
		assertEquals("请填手机号或邮箱", toast());
		type(feedback, R.id.feedback_cetxt_email, "me@mail.example");
		menu(feedback, R.id.menu_commit);
		waitFor(feedback::isFinishing);
		assertEquals("提交成功，感谢您的反馈", toast());
	}

	@Test
	public void updateCheckSaysCurrentThenOffersTheNewVersion() {
		SettingAty setting = start(SettingAty.class, null);
		press(setting, R.id.setting_tv_update);
		waitFor(() -> "已是最新版本".equals(toast()));
		// Raising the server's published version to 2 makes the second check find an update and
		// title its dialog with the version name.
		server.setPublishedVersion(2, "2.0");
		press(setting, R.id.setting_tv_update);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("发现新版本 2.0", shadowOf(dialog()).getTitle());
		// Accepting the dialog must start a VIEW intent on the apk address.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent download = nextStarted(setting);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://api.store.example/app/shakefox.apk", download.getDataString());
	}

	@Test
	public void clearTheCacheCallTheHotlineAndReadAbout() {
		SettingAty setting = start(SettingAty.class, null);
		press(setting, R.id.setting_tv_clear_cash);
		waitFor(() -> "清理完成".equals(toast()));

		// The call action must dial the number the screen displays, so the expected tel: URI is
		// built from the phone text view.
		press(setting, R.id.setting_tv_online_help);
		OnLineHelpAty online = start(OnLineHelpAty.class, next(setting, OnLineHelpAty.class).getExtras());
		assertEquals("客服邮箱：service@support.example", text(online, R.id.online_help_tv_email));
		press(online, R.id.online_help_linlay_callphone);
		Intent call = nextStarted(online);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + text(online, R.id.online_help_tv_phone), call.getDataString());

		// The settings activity is still running, so the about row is pressed on it after the
		// hotline screen.
		press(setting, R.id.setting_tv_about);
		AboutAty about = start(AboutAty.class, next(setting, AboutAty.class).getExtras());
		assertTrue(text(about, R.id.about_tv_copyright).contains("All Rights Reserved."));
		assertTrue(text(about, R.id.textview).startsWith("\"摇尾狐\""));
	}
}
