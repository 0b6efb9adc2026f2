/*
 * Shows four welcome images in a ViewPager with a dot indicator and opens FirstLoginAty when the
 * user flings left on the last image. initialized builds the image views, and onCreate wires the
 * adapter and page listener. onPageSelected keeps currentItem in step with the pager, so the
 * gesture listener knows when the last page is showing. dispatchTouchEvent feeds each touch to the
 * gesture detector before the pager sees it.
 */
package com.milatec.shakefox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zero.android.common.view.PageIndicator;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.tool.Toolkit;

import java.util.ArrayList;

public class FistPageAty extends BaseAty implements ViewPager.OnPageChangeListener {

	@ViewInject(R.id.viewPager)
	private ViewPager viewpager;

	@ViewInject(R.id.poageIndicator)
	private PageIndicator poageIndicator;

	private ArrayList<ImageView> images;
	private int[] imgs = new int[] {R.drawable.welcoming_1, R.drawable.welcoming_2, R.drawable.welcoming_3,R.drawable.welcoming_4 };

	private int currentItem = 0;
	/** 滑动检测 */
	private GestureDetector gestureDetector;
	/** 判定为拖动的倾斜移动像素距离 */
	private int flaggingWidth;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_firstpage;
	}
	
	@Override
	protected void initialized() {
		gestureDetector = new GestureDetector(new GuideViewTouch());
	
		images = new ArrayList<ImageView>();
		// The count of 4 must match setMaxPage(4) on the indicator; each view loads the drawable
		// named welcoming_1 to welcoming_4 by its name.
		for (int i = 0; i < 4; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(Toolkit.getBitmapRes(this,"welcoming_"+(i+1)));
			images.add(imageView);
		}
	}
	
	@Override
	protected void requestData() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		poageIndicator.setMaxPage(4);
		poageIndicator.setNormalDrawable(getResources().getDrawable(R.drawable.dot_normal));
		poageIndicator.setCurrentDrawable(getResources().getDrawable(R.drawable.dot_focused));

		viewpager.setAdapter(new MyAdapter());

		viewpager.setOnPageChangeListener(this);

	}

	
	/** 手势被识别为翻页滑动时，取消本次触摸事件 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the gesture as handled, as the final-page fling does, the
		// event is turned into a cancel so the pager below does not also act on it.
		if (gestureDetector.onTouchEvent(ev))
			ev.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 进入首次登录页面
	 */
	private void goToFirstLogin() {
		Intent i = new Intent(this, FirstLoginAty.class);
		startActivity(i);
		finish();
	}

	/**
	 * 检测滑动方向，在最后一页水平向左滑动超过限定距离时进入下一页面，否则停留在引导页
	 * 
	 */
	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			// Acts only on the last page, and only when the fling moved more horizontally than
			// vertically. Of the two directions that pass flaggingWidth, only a leftward move
			// (start x minus end x at least flaggingWidth) leaves the guide.
			if (currentItem == images.size() - 1&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
				if (e1.getX() - e2.getX() <= -flaggingWidth|| e1.getX() - e2.getX() >= flaggingWidth) {
					if (e1.getX() - e2.getX() >= flaggingWidth) {
						goToFirstLogin();
						return true;
					}
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);

		}
	}
	
	private class MyAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(images.get(position));
			// The views are built once and reused, so the object returned as the page key is the
			// view itself; that is why isViewFromObject compares identity.
			return images.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		poageIndicator.setPage(position);
		currentItem = position;
		poageIndicator.setPage(position);
	}

}
