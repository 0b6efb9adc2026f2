/*
 * Shows one goods item with an image pager, prices, description and a list of comments.
 * requestData asks Good.goodInfo for the item by g_id and school id, passing this activity as the
 * callback. onComplete parses the reply into a field map plus picture and comment lists, fills the
 * text views and only then attaches both adapters, because their counts read pics and
 * comment_list. Page changes move the indicator dots, and the two "more" views open the full
 * comment screen for the same g_id.
 */
package com.milatec.shakefox.ui.classification;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.ScreenUtils;
import cn.zero.android.common.view.PageIndicator;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Settings;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.DateTool;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Cart;
import com.milatec.shakefox.https.Good;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.comment.AllCommentAty;

import java.util.List;
import java.util.Map;

public class CateDetailsAty extends BaseAty implements ViewPager.OnPageChangeListener {

	/**
	 * Stays 0 here; used only to set the indicator's starting dot, before and after data arrives.
	 */
	private int currentItem = 0; // 当前图片的索引号

	@ViewInject(R.id.aty_breakast_pageindicator)
	public PageIndicator pageindicator; // 图标滑动点

	@ViewInject(R.id.aty_breakast_viewpager)
	public ViewPager viewPager;

	@ViewInject(android.R.id.list)
	public LinearListView listView;

	@ViewInject(R.id.aty_breakast_tvOldPrice)
	public TextView tvOldPrice; // 以前的价格
	
	@ViewInject(R.id.aty_breakast_imgvCart)
	public ImageView imgvCart; // 小球停在这里

	@ViewInject(R.id.aty_breakast_imgvSoldut)
	public ImageView imgvSoldut; // 售空图片

	private MyAdapter adapter;
	private ListAdapter listAdapter;
	private FrameLayout.LayoutParams params;
	private Bundle bundle;
	private int width;
	private List<Map<String, String>> pics;
	private List<Map<String, String>> comment_list;
	private Map<String, String> map;
	private Good good;
	private String g_id;
	private ImageLoader imageLoader;
	private Cart cart;

	@ViewInject(R.id.aty_breakast_tvNewPrice)
	private TextView tvNewPrice; // 现在的价格

	@ViewInject(R.id.aty_breakast_tvName)
	private TextView tvName; // 商品名称

	@ViewInject(R.id.tv_breakast_brief)
	private TextView tvBrief; // 简单描述

	@ViewInject(R.id.aty_breakast_tvOldPrice)
	private TextView tvOldPrick; // 以前的价格

	@ViewInject(R.id.aty_breakast_tvNum)
	private TextView tvBuyNum;

	@ViewInject(R.id.aty_breakast_imgbtnReduction)
	private ImageButton btnReduction; // 数量减

	@ViewInject(R.id.aty_breakast_imgbtnAddition)
	private ImageView imgvAddition; // 数量加

	@ViewInject(R.id.aty_breakast_imgbtnAddition)
	private ImageButton btnAddition;

	private int buynum = 0;// 标记商品数量
	private ViewGroup anim_mask_layout;

	private ImageView imgvBuy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		imgvCart.setVisibility(View.GONE);
		imgvSoldut.setVisibility(View.GONE);
		// The pager is a centred square 100dp narrower than the screen, e.g. a 1080px display
		// where 100dp is 300px gives a 780x780 pager.
		width = Settings.displayWidth - ScreenUtils.dpToPxInt(100.0f);
		params = new FrameLayout.LayoutParams(width, width);
		params.gravity = Gravity.CENTER;
		viewPager.setLayoutParams(params);

		viewPager.setOnPageChangeListener(this);
		pageindicator.setPage(currentItem);

		adapter = new MyAdapter();
		listAdapter = new ListAdapter();

		// Strike-through paint flag so the original price shows as crossed out.
		tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_breakast;
	}

	@Override
	protected void initialized() {
		cart = new Cart();
		imageLoader = new ImageLoader(this);
		good = new Good();
		// The launching intent must carry extras with "g_id", otherwise getExtras() returns null
		// and this throws.
		g_id = getIntent().getExtras().getString("g_id");
		// Quantity controls start hidden and nothing in this class shows them again.
		tvBuyNum.setVisibility(View.INVISIBLE);
		btnAddition.setVisibility(View.INVISIBLE);
		btnReduction.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void requestData() {
		showProgressContent();
		// The reply comes back through onComplete, recognised by a request URL containing
		// "goodInfo".
		good.goodInfo(g_id, AppConfig.getSchool_id(this), this);
	}

	@Override
	@OnClick({ R.id.aty_breakast_imgvBack, R.id.aty_breakast_linlayMore, R.id.aty_breakast_tvMore, R.id.aty_breakast_imgbtnReduction, R.id.aty_breakast_imgbtnAddition, R.id.aty_breakast_tvNum })
	public void onClick(View view) {
		switch (view.getId()) {
		// Both "more" targets build the same bundle and open AllCommentAty for this item.
		case R.id.aty_breakast_tvMore:
			bundle = new Bundle();
			bundle.putString("g_id", g_id);
			startActivity(AllCommentAty.class, bundle);
			break;
		case R.id.aty_breakast_linlayMore:
			bundle = new Bundle();
			bundle.putString("g_id", g_id);
			startActivity(AllCommentAty.class, bundle);
			break;

		case R.id.aty_breakast_imgvBack:
			finish();
			break;


		}
	}

	/**
	 * One ImageView page per picture map; instantiateItem returns the view itself as the key, so
	 * isViewFromObject only has to compare identity.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(pics);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(CateDetailsAty.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Placeholder drawable shows until the image loader fills in the remote "pic" URL.
			imageView.setImageResource(R.drawable.ic_goods);
			imageLoader.disPlay(imageView, pics.get(position).get("pic"));

			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added, keeping only pages near the
			// current one in the container.
			container.removeView((View) object);
		}

	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// Other request URLs skip parsing and go straight to the base handler.
		if (requestUrl.contains("goodInfo")) {
			map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			// "g_pic" and "comment_list" are themselves JSON array strings, parsed into lists of
			// maps; each picture map supplies a "pic" key.
			pics = JSONUtils.parseKeyAndValueToMapList(map.get("g_pic"));
			comment_list = JSONUtils.parseKeyAndValueToMapList(map.get("comment_list"));

			tvName.setText(map.get("g_name"));
			tvNewPrice.setText(map.get("present_price"));
			tvOldPrice.setText(map.get("original_price"));
			tvBrief.setText(map.get("g_desc"));

			// Dot count equals the picture count, and the dots are reset to currentItem.
			pageindicator.setMaxPage(ListUtils.getSize(pics));
			pageindicator.setPage(currentItem);

			// Adapters are attached only here, after pics and comment_list hold the parsed reply.
			viewPager.setAdapter(adapter);
			listView.setAdapter(listAdapter);

			// Stock is compared as the exact string "0"; a null or missing value does not match,
			// so the sold-out image stays hidden.
			if (TextUtils.equals(map.get("g_stock"), "0")) {
				imgvSoldut.setVisibility(View.VISIBLE);
			}
		}

		// The base class still receives every response, including goodInfo.
		super.onComplete(requestUrl, jsonStr);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the indicator dot in step with the page the user swiped to.
		pageindicator.setPage(position);
	}

	/**
	 * Builds one comment row per entry of comment_list, reading each entry's nested member data.
	 */
	class ListAdapter extends BaseAdapter {
		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			return ListUtils.getSize(comment_list);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return comment_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);
			// "member" holds a nested JSON object string with the commenter's head image and
			// nickname.
			Map<String, String> member = JSONUtils.parseKeyAndValueToMap(map.get("member"));
			// Standard holder reuse: views are injected once per inflated row and then fetched
			// from the tag when a row is recycled.
			if (convertView == null) {
				convertView = LayoutInflater.from(CateDetailsAty.this).inflate(R.layout.listitem_breakast, parent, false);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			imageLoader.disPlay(viewHolder.imgvHead, member.get("m_head"));
			viewHolder.tvName.setText(member.get("m_nickname"));
			// "ctime" goes through Integer.parseInt, so a missing or non-numeric value throws
			// NumberFormatException; the number is turned back into a string for DateTool.
			viewHolder.tvTime.setText(DateTool.timestampToStrTime(Integer.parseInt(map.get("ctime")) + ""));
			viewHolder.tvComment.setText(map.get("content"));
			// "level" is used directly as the rating bar's progress value and must parse as an
			// int.
			viewHolder.ratingB_comment.setProgress(Integer.parseInt(map.get("level")));
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.listitem_breakast_imgvHead)
			public ImageView imgvHead;
			@ViewInject(R.id.listitem_breakast_tvName)
			public TextView tvName;
			@ViewInject(R.id.listitem_breakast_tvTime)
			public TextView tvTime;
			@ViewInject(R.id.listitem_breakast_tvComment)
			public TextView tvComment;
			@ViewInject(R.id.listitem_breakast_comment_rbStar)
			public RatingBar ratingB_comment;
		}
	}

	/**
	 * 物品移动动画
	 */
	private void setAnim(final View v, int[] start_location) {
		// A full-size transparent layer is added to the window's decor view, so the moving view
		// can start at any window position set through margins.
		anim_mask_layout = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		anim_mask_layout.addView(animLayout);
		animLayout.addView(v);
		int x = start_location[0];
		int y = start_location[1];
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins put the view at the given start point, in window coordinates.
		lp1.leftMargin = x;
		lp1.topMargin = y;
		v.setLayoutParams(lp1);
		int[] end_location = new int[2];
		imgvCart.getLocationInWindow(end_location);
		// The horizontal target is x=40 from the left edge: a start x of 500 gives endX -460. The
		// vertical drop reaches the cart's y, e.g. cart y 1700 minus start y 600 gives 1100.
		int endX = 0 - start_location[0] + 40;
		int endY = end_location[1] - start_location[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		// A linear horizontal move paired with an accelerating vertical one produces a falling,
		// curved path.
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		// Passing false lets each translation keep its own interpolator instead of sharing the
		// set's.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The 800ms duration applies to both translations, so they start and finish together.
		set.setDuration(800);
		v.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the moving view once it reaches the end point.
				v.setVisibility(View.GONE);
			}
		});
	}

}
