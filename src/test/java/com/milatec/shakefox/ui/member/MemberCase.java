package com.milatec.shakefox.ui.member;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.milatec.shakefox.ServerCase;
import com.milatec.shakefox.https.Member;
import com.milatec.shakefox.https.MemberCenter;

import java.util.Map;

import cn.zero.android.common.paginglistview.PagingListView;
import cn.zero.android.common.util.JSONUtils;

/** Helpers shared by the member screens' tests. */
public abstract class MemberCase extends ServerCase {

	/** What the server answers a login with that phone and password: the member's phone or the error. */
	protected static String logIn(String phone, String password) {
		String reply = call(l -> new Member().login(phone, password, l));
		return reply.startsWith("error:") ? reply : JSONUtils.parseKeyAndValueToMap(reply).get("m_account");
	}

	/** The member's info as the server now holds it. */
	protected Map<String, String> memberInfo() {
		return JSONUtils.parseKeyAndValueToMap(call(l -> new MemberCenter().memberInfo(app.getUserInfo().get("m_id"), l)));
	}

	protected static void type(Activity aty, int id, String text) {
		((TextView) aty.findViewById(id)).setText(text);
	}

	protected static void menu(Activity aty, int id) {
		shadowOf(aty).clickMenuItem(id);
	}

	/** True once the screen's loading cover is gone. */
	protected static boolean loaded(Activity aty) {
		return ((ViewGroup) aty.findViewById(android.R.id.content)).getChildCount() == 1;
	}

	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** A row's text as the list draws it. */
	protected static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Flings the list at its end as a user does, so that it asks for the next page, and waits for that
	 * page; answers whether another fling then asks for yet another page.
	 */
	protected static boolean asksAgainAfterNextPage(ListView list) {
		int[] pages = {0};
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				pages[0]++;
			}
		});
		list.fling(2000);
		waitFor(() -> pages[0] > 0);
		int[] asked = {0};
		((PagingListView) list).setPagingableListener(() -> asked[0]++);
		list.fling(2000);
		return asked[0] > 0;
	}
}
