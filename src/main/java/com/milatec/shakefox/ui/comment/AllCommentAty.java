/*
 * Shows every review of one product in a list that loads page by page. The product id comes from
 * the launching intent's "g_id" extra. It is sent with the page counter through a Comment request,
 * and the reply comes back to onComplete or onError on this activity. The first successful reply
 * attaches the adapter. Each reply's JSON array is parsed into maps and handed to the paging list.
 * The adapter then renders each map, using its nested member object for the avatar and nickname.
 */
package com.milatec.shakefox.ui.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zero.android.common.paginglistview.PagingBaseAdapter;
import cn.zero.android.common.paginglistview.PagingListView;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.DateTool;
import com.milatec.shakefox.https.Comment;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.Map;

/** 商品的全部评价，分页加载 */
public class AllCommentAty extends BaseAty implements PagingListView.Pagingable {

	@ViewInject(R.id.all_comment_list)
	private PagingListView listView;
	@ViewInject(R.id.ly_null)
	private LinearLayout ly_null;
	private Comment comment;
	private MyAdapter adapter;
	private ImageLoader imageLoader;
	private String g_id;
	/**
	 * Page number sent to the server. It starts at 1 for requestData, and onLoadMoreItems
	 * increments it before each further request, so pages 2, 3 and so on follow.
	 */
	private Integer pager = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("全部评价");
		listView.setPagingableListener(this);
		listView.setEmptyView(ly_null);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_allcomment;
	}

	@Override
	protected void initialized() {
		comment = new Comment();
		adapter = new MyAdapter();
		imageLoader = new ImageLoader(this);
		// getExtras() must not be null here, so the caller has to supply the "g_id" extra.
		g_id = getIntent().getExtras().getString("g_id");
	}

	@Override
	protected void requestData() {
		showProgressContent();
		comment.commentList(g_id, pager.toString(), this);
	}

	@Override
	public void onLoadMoreItems() {
		pager++;
		comment.commentList(g_id, pager.toString(), this);
	}

	@Override
	public void onError(Map<String, String> error) {
		listView.onFinishLoading(false, null);
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// Only the reply to page 1 sets the adapter. Replies to later pages keep using the adapter
		// that is already attached.
		if (pager == 1) {
			listView.setAdapter(adapter);
		}
		// The reply is a JSON array, and each element becomes a map of string keys and values, one
		// per review row of this page.
		listView.onFinishLoading(true, JSONUtils.parseKeyAndValueToMapList(jsonStr));
		super.onComplete(requestUrl, jsonStr);
	}

	private class MyAdapter extends PagingBaseAdapter<Map<String, String>> {

		@Override
		public int getCount() {
			return ListUtils.getSize(items);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);
			// The row's "member" value is itself a JSON object string, so it is parsed again to
			// get the reviewer's head image (m_head) and nickname (m_nickname).
			Map<String, String> member = JSONUtils.parseKeyAndValueToMap(map.get("member"));
			ViewHolder viewHolder;
			// A row view is inflated and its views injected into a new holder only when nothing is
			// recycled. A recycled view already carries its holder as the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(AllCommentAty.this).inflate(R.layout.listitem_breakast, parent, false);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			imageLoader.disPlay(viewHolder.imgvHead, member.get("m_head"));
			viewHolder.tvName.setText(member.get("m_nickname"));
			viewHolder.tvTime.setText(DateTool.timestampToStrTime(map.get("ctime")));
			viewHolder.tvComment.setText(map.get("content"));
			// "level" must be a numeric string such as "4" or "4.5", because Float.parseFloat
			// throws on null or non-numeric text.
			viewHolder.rbStar.setRating(Float.parseFloat(map.get("level")));
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.listitem_breakast_imgvHead)
			private ImageView imgvHead;
			@ViewInject(R.id.listitem_breakast_tvName)
			private TextView tvName;
			@ViewInject(R.id.listitem_breakast_tvTime)
			private TextView tvTime;
			@ViewInject(R.id.listitem_breakast_tvComment)
			private TextView tvComment;
			@ViewInject(R.id.listitem_breakast_comment_rbStar)
			private RatingBar rbStar;
		}
	}
}
