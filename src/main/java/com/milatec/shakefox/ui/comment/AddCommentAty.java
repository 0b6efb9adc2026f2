/*
 * Lets the user rate a product and write a comment: the confirm menu item checks the text, shows
 * the progress dialog and sends the rating, the text, the g_id and or_id extras and the user's
 * m_id through Comment.addComment with this activity as listener. On success it sets RESULT_OK and
 * closes; errors are toasted by BaseAty.
 */
package com.milatec.shakefox.ui.comment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.zero.android.common.util.StringUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.tool.Commonly;
import com.milatec.shakefox.https.Comment;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**
 * 评价商品：星级和内容，成功后返回RESULT_OK
 */
public class AddCommentAty extends BaseAty {

	@ViewInject(R.id.aty_addcomment_rbStar)
	private RatingBar rbStar;
	@ViewInject(R.id.aty_addcomment_edContent)
	private EditText etContent;

	private Comment comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate is where mActionBar is assigned, so the title is set after it.
		mActionBar.setTitle("评价");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_confirm, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_confirm:
			String content = Commonly.getViewText(etContent);
			if (StringUtils.isEmpty(content)) {
				showToast("评价为空，请填写评价");
			} else {
				showProgressDialog();
				// The rating is truncated to a whole number and sent as text, e.g. 3.5 stars
				// becomes 3.
				comment.addComment(getIntent().getExtras().getString("g_id"), application.getUserInfo().get("m_id"), null,
						(int) rbStar.getRating() + "", content, getIntent().getExtras().getString("or_id"), this);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_addcomment;
	}

	@Override
	protected void initialized() {
		// Created in initialized, which BaseAty runs inside onCreate, before any menu item can be
		// chosen.
		comment = new Comment();
	}

	@Override
	protected void requestData() {
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// The result is set before finish so the caller receives it; super then hides the progress
		// dialog.
		setResult(RESULT_OK);
		finish();
		super.onComplete(requestUrl, jsonStr);
	}
}
