/*
 * Shows a swipeable pager of ads loaded from the server, and turns a phone shake or a tap on the
 * remaining-count button into a gold-bean draw. requestData asks for the ad list, and onComplete
 * builds the pager adapter from the reply. A shake shows the overlay, plays the frame animation,
 * stops the shake listener and posts message 1 to uiHandle after a delay. When that message
 * arrives, the handler restarts the listener, calls getGoldBean and fills either the win panel or
 * the not-win panel from the reply. The page, list and leave_number fields are shared by the pager
 * callbacks, the click handler and the reply handling.
 */
package com.milatec.shakefox.ui.menu.exchange;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.FileManager;
import cn.zero.android.common.util.ImageUtils;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.MapUtils;
import cn.zero.android.common.view.FButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.config.Settings;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.listener.ShakeListener;
import com.milatec.frame.share.QuickShare;
import com.milatec.frame.web.ApiListener;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Shake;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.member.LoginAty;
import com.milatec.shakefox.view.CycleViewPager;

import java.util.ArrayList;
import java.util.Map;

/**
 * 摇一摇界面
 */
public class ShakeAty extends BaseAty implements ShakeListener.OnShakeListener, ViewPager.OnPageChangeListener {

	@ViewInject(R.id.viewPager)
	private CycleViewPager viewPager;
	@ViewInject(R.id.aty_shark_frameLayout)
	private FrameLayout frameLayout;
	@ViewInject(R.id.aty_shark_linearLayout)
	private LinearLayout linearLayout;
	@ViewInject(R.id.aty_shark_imageView)
	private ImageView imageView;
	@ViewInject(R.id.aty_shark_tvGoldBean)
	private TextView tvGoldBean;
	@ViewInject(R.id.aty_shark_tvSuccessMessage)
	private TextView tvSuccessMessage;
	@ViewInject(R.id.aty_shark_tvDefeatMessage)
	private TextView tvDefeatMessage;
	@ViewInject(R.id.aty_shark_fbtnNum)
	private FButton fbtnNum;
	@ViewInject(R.id.aty_shark_tvDecline)
	private TextView tvDecline;
	@ViewInject(R.id.aty_shark_tvAgain)
	private TextView tvAgain;
	@ViewInject(R.id.aty_shark_imgvRight)
	private ImageView imgvRight;
	@ViewInject(R.id.aty_shark_imgvLeft)
	private ImageView imgvLeft;
	@ViewInject(R.id.aty_shark_linlayNotWin)
	private LinearLayout linlayNotWin;
	@ViewInject(R.id.aty_shark_linlayWin)
	private LinearLayout linlayWin;

	private ImageLoader imageLoader;
	/**
	 * One string map per ad from the shakeIndex reply, read for "ad_id" and "ad_pic"; null until
	 * that reply arrives.
	 */
	private ArrayList<Map<String, String>> list;
	/**
	 * Parsed reply of the latest getGoldBean call.
	 */
	private Map<String, String> map;
	private ViewPagerAdapter adapter;// viewpager适配器
	private ShakeListener mShakeListener;// 摇动监听
	/**
	 * Created in requestData and reused by uiHandle for every draw.
	 */
	private Shake shake;
	private AnimationDrawable animationDrawable;
	/**
	 * Pager position, written by onPageSelected and moved by the arrow clicks; starts at 1.
	 */
	private int page = 1;
	/**
	 * Remaining draws as reported by the server; "-1" until an error or not-win reply supplies a
	 * value.
	 */
	private String leave_number = "-1";
	private int num = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("摇一摇");
		// The shake drawable is set first so that the cast at the end of onCreate gets an
		// AnimationDrawable from imageView.
		imageView.setImageResource(R.drawable.shake);
		// The listener exists only when logged in; onPause and onResume repeat the same check
		// before they touch it.
		if (Config.isLogin()) {
			mShakeListener =new ShakeListener(this);
			mShakeListener.setOnShakeListener(this);
		} else {
			showToast("您未登录");
		}
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.aty_shark;
	}

	@Override
	protected void initialized() {
		// Must be ready before the adapter's instantiateItem runs, which only happens after the
		// shakeIndex reply.
		imageLoader = new ImageLoader(this);// 加载网络图片

	}

	@Override
	protected void requestData() {
		showProgressContent();
		// uiHandle calls getGoldBean on this instance, so a draw relies on requestData having run.
		shake = new Shake();
		shake.shakeIndex(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Config.isLogin()) {
			mShakeListener.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Config.isLogin()) {
			mShakeListener.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed draw so the handler does not fire after the screen is gone.
		uiHandle.removeMessages(1);
		AppConfig.ACTION_SHAKE_STATE = true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps page equal to the pager's position after a swipe or a setCurrentItem call.
		page = position;
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// Replies are told apart by URL, because this activity is the listener for shakeIndex
		// while getGoldBean uses its own inline listener.
		if (requestUrl.contains("shakeIndex")) {
			list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			// An empty ad list leaves the pager without an adapter.
			if (!ListUtils.isEmpty(list)) {
				adapter = new ViewPagerAdapter();
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(this);
			}
		}
		super.onComplete(requestUrl, jsonStr);
	}

	/** 实现摇晃接口 **/
	@Override
	public void onShake() {
		if (!Config.isLogin()) {
			// The login screen is started for a result with AppConfig.RESULT_CODE, which
			// onActivityResult matches.
			showDialog("提示", "摇一摇需先登陆，是否去登陆?", "去登陆", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivityForResult(LoginAty.class, null, AppConfig.RESULT_CODE);
				}
			}, null);
		} else {
			// Shows the overlay and hides both result panels until the draw reply decides which
			// one to show.
			linearLayout.setVisibility(View.VISIBLE);
			linlayNotWin.setVisibility(View.GONE);
			linlayWin.setVisibility(View.GONE);
			animationDrawable.start();
			// The animation runs for 1300 ms before the request is sent; the listener is stopped
			// meanwhile so further shakes are ignored until the handler restarts it.
			uiHandle.sendEmptyMessageDelayed(1, 1300);
			mShakeListener.stop();// 停止摇一摇
			AppConfig.ACTION_ANMIMATION_STATE = false;
		}
	}

	/**
	 * Built in a field initializer with the no-argument Handler constructor, so it uses the looper
	 * of the thread that creates the activity, and handleMessage runs there.
	 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Shake detection resumes before the request is sent, so the user can shake again
				// while the reply is pending.
				mShakeListener.start();//继续检测摇晃
				showProgressDialog();
				// Uses the ad on the current page, or none while no ad is listed.
				shake.getGoldBean(application.getUserInfo().get("m_id"), ListUtils.isEmpty(list) ? "" : list.get(page - 1).get("ad_id"), new ApiListener() {
					@Override
					public void onStarted() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onException(Exception exception) {
						// On a transport exception the overlay is closed and only the exception
						// message is shown.
						removeProgressDialog();
						linearLayout.setVisibility(View.GONE);
						showToast(exception.getMessage());
					}

					@Override
					public void onError(Map<String, String> error) {
						if (!MapUtils.isEmpty(error)) {
							leave_number = error.get("leave_number");
							// "0" means no draws are left: the server message replaces the defeat
							// text and the decline and again links are hidden. The button then
							// reads 继续摇\n今日还有0次.
							if ("0".equals(leave_number)) {
								tvDefeatMessage.setText(error.get("message"));
								tvDecline.setVisibility(View.INVISIBLE);
								tvAgain.setVisibility(View.INVISIBLE);
							}
							fbtnNum.setText("继续摇\n今日还有" + leave_number + "次");
							linlayNotWin.setVisibility(View.VISIBLE);
							linlayWin.setVisibility(View.GONE);
						}
						removeProgressDialog();
					}

					@Override
					public void onComplete(String requestUrl, String jsonStr) {
						map = JSONUtils.parseKeyAndValueToMap(jsonStr);
						System.out.println(map.toString());
						// A draw counts as a win only when flag is "success" and gold_bean is not
						// "0". For example, gold_bean "5" shows 获得金豆5个 with the server message.
						// When flag is not "success", both panels stay hidden under the overlay.
						if (!MapUtils.isEmpty(map) && map.get("flag").equals("success")) {// 如果摇中
							if (!map.get("gold_bean").equals("0")) {// 赠送金豆不为0，则中奖了
								linlayNotWin.setVisibility(View.GONE);
								linlayWin.setVisibility(View.VISIBLE);
								tvGoldBean.setText("获得金豆" + map.get("gold_bean") + "个");
								tvSuccessMessage.setText(map.get("message"));
							} else {// 没中奖
								leave_number = map.get("leave_number");
								linlayNotWin.setVisibility(View.VISIBLE);
								linlayWin.setVisibility(View.GONE);
							}
							// The button count comes straight from this reply's leave_number in
							// both the win and the not-win case.
							fbtnNum.setText("继续摇\n今日还有" + map.get("leave_number") + "次");
						}
						// Every callback that ends the request (exception, error, complete,
						// cancelled) removes the progress dialog.
						removeProgressDialog();
					}

					@Override
					public void onCancelled() {
						removeProgressDialog();
					}
				});
				// Runs as soon as the request is issued, so the animation stops before the reply
				// arrives.
				animationDrawable.stop();// 发出请求后清除动画
				break;
			}
		}
	};

	/**
	 * 取消，重摇，再次
	 */
	@Override
	@OnClick({ R.id.aty_shark_imgvRight, R.id.aty_shark_imgvLeft, R.id.aty_shark_btnDetails, R.id.aty_shark_linearLayout, R.id.aty_shark_tvTrade, R.id.aty_shark_fbtnNum, R.id.aty_shark_tvFlaunt })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.aty_shark_imgvRight:
			// page is incremented first and passed as the target; onPageSelected then writes the
			// resulting position back into page.
			viewPager.setCurrentItem(++page);
			break;
		case R.id.aty_shark_imgvLeft:
			viewPager.setCurrentItem(--page);
			break;
		case R.id.aty_shark_btnDetails:
			Bundle bundle = new Bundle();
			// Passes the ad_id from list entry page - 1 to PosterDetailsAty.
			bundle.putString("ad_id", list.get(page - 1).get("ad_id"));
			startActivity(PosterDetailsAty.class, bundle);
			break;
		case R.id.aty_shark_linearLayout:
			// Tapping the overlay closes it without affecting the listener.
			linearLayout.setVisibility(View.GONE);
			break;
		case R.id.aty_shark_tvTrade:
			viewPager.setCurrentItem(++page);
			break;
		// Re-shake from the button: vibrates itself and waits 1600 ms, with the shake listener
		// stopped meanwhile as for a shake.
		case R.id.aty_shark_fbtnNum:// 剩余次数再摇
			linearLayout.setVisibility(View.VISIBLE);
			linlayNotWin.setVisibility(View.GONE);
			linlayWin.setVisibility(View.GONE);
			mShakeListener.startVibrator();
			animationDrawable.start();
			uiHandle.sendEmptyMessageDelayed(1, 1600);
			mShakeListener.stop();
			AppConfig.ACTION_ANMIMATION_STATE = false;
			break;
		case R.id.aty_shark_tvFlaunt://显摆
			QuickShare quickShare=new QuickShare();
			quickShare.setTitle("免费零食，送上你的床！");
			quickShare.setText("即日起，下载注册摇尾狐app并绑定手机，我们都可以获得诱人的现金大红包哦～http://www.demoapp.example/app.html");
			// The share_ima drawable is written to a bitmap file under the compress path, and the
			// result of saving it is used as the image path.
			quickShare.setImagePath(ImageUtils.saveBitmap(ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.share_ima)), FileManager.getCompressFilePath()));
			quickShare.setTitleUrl("http://www.demoapp.example/app.html");
			quickShare.setUrl("http://www.demoapp.example/app.html");
			quickShare.show();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Matched against the result code; the listener that asked for the login is still running
		// (onPause skipped it while logged out), so it is kept and reports shakes to this screen.
		case AppConfig.RESULT_CODE:
			mShakeListener.setOnShakeListener(this);
			break;
		}
	}

	/**
	 * Builds one full-screen ImageView per ad. Because instantiateItem returns the view itself,
	 * isViewFromObject is an identity check and destroyItem removes that same view.
	 */
	private final class ViewPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ShakeAty.this);
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(Settings.displayWidth, Settings.displayHeight);
			image.setLayoutParams(params);
			// FIT_XY stretches the ad picture to the display-sized layout params, ignoring its
			// aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.disPlay(image, list.get(position).get("ad_pic"));
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
