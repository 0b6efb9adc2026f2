/*
 * Lists the current user's comments in a paging list. requestData loads page 1 through
 * Comment.myComment keyed by "m_id", and each scroll-triggered onLoadMoreItems advances pager and
 * asks for the next page. Both land in onComplete, which merges pages into the shared list field.
 * The inner adapter reads that field directly, and onComplete tells the PagingListView whether
 * more pages may follow.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.paginglistview.PagingBaseAdapter;
import cn.zero.android.common.paginglistview.PagingListView;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.shakefox.https.Comment;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.List;
import java.util.Map;

/** 我的评论 */
public class MyCommentAty extends BaseAty implements PagingListView.Pagingable {

	@ViewInject(R.id.my_comment_list)
	private PagingListView listView;
	@ViewInject(R.id.ly_null)
	private LinearLayout ly_null;
	private Comment comment;
	private MyAdapter adapter;
	private List<Map<String, String>> list;
	private ImageLoader imageLoader;
	/**
	 * One-based page number, sent as a string; it only ever increases within this activity.
	 */
	private Integer pager = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("我的评论");
		adapter = new MyAdapter();
		listView.setPagingableListener(this);
		listView.setEmptyView(ly_null);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_my_comment;
	}

	@Override
	protected void initialized() {
		comment = new Comment();
		imageLoader = new ImageLoader(MyCommentAty.this);
	}

	@Override
	protected void requestData() {
		showProgressContent();
		comment.myComment(application.getUserInfo().get("m_id"), pager.toString(), this);
	}

	@Override
	public void onError(Map<String, String> error) {
		// A failed request passes false to onFinishLoading, just as an empty later page does, so
		// paging stops. pager stays at the page that failed.
		listView.onFinishLoading(false, null);
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onLoadMoreItems() {
		// pager advances before the request, for example from 1 to 2, and the reply is merged in
		// onComplete.
		pager++;
		comment.myComment(application.getUserInfo().get("m_id"), pager.toString(), this);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// Only replies whose URL contains "myComment" are handled; any other completion is
		// ignored.
		if (requestUrl.contains("myComment")) {
			removeProgressContent();
			List<Map<String, String>> temp = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			// The first response becomes the list; later non-null pages are appended to it.
			if(list==null){
				list = temp;
			} else if (temp!=null){
				for (Map<String, String> map:temp) {
					list.add(map);
				}
			}
			// The adapter is attached only once, for a non-empty first page. If page 1 is empty,
			// no adapter is set and the empty view stays. An empty later page ends the paging.
			if (pager == 1 && !ListUtils.isEmpty(list)) {
				removeProgressContent();
				listView.setAdapter(adapter);
				listView.onFinishLoading(true, list);
			} else if (!ListUtils.isEmpty(list)) {
				// For later pages, temp decides whether paging goes on: a page with 10 items
				// passes true, and an empty or null page passes false.
				listView.onFinishLoading(!ListUtils.isEmpty(temp), list);
			}
		}
	}
	/**
	 * Holds no list of its own; it reads the activity's list field, so entries merged in
	 * onComplete appear once the list refreshes.
	 */
	private class MyAdapter extends PagingBaseAdapter<Map<String, String>>
	{
		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyCommentAty.this).inflate(R.layout.listitem_my_comment, parent, false);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
				// Every row shows the logged-in user's avatar, so the image is loaded only when a
				// row view is first inflated. Recycled rows keep the image already set.
				imageLoader.disPlay(viewHolder.imageView, application.getUserInfo().get("m_head"));
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvName.setText(map.get("g_name"));
			viewHolder.tvComment.setText(map.get("content"));
			viewHolder.tvTime.setText(map.get("ctime"));
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.listitem_my_comment_image)
			private ImageView imageView;
			@ViewInject(R.id.listitem_my_comment_tv_name)
			private TextView tvName;
			@ViewInject(R.id.listitem_my_comment_tv_comment)
			private TextView tvComment;
			@ViewInject(R.id.listitem_my_comment_tv_time)
			private TextView tvTime;
		}
	}
}
