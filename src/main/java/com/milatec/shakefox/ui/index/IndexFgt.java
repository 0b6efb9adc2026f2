/*
 * Home screen fragment. It sizes the banner and two promo images from the screen width, requests
 * the home data for the stored school id, and fills the screen from the JSON reply. The reply
 * gives the school name, a notice marquee, two promo pictures and an advert carousel. The images
 * list parsed in onComplete is shared with the inner banner adapter, which builds one picture per
 * advert and opens AdvertAty with that advert's URL. Taps open school choice, search, seckill or
 * the egg page; check-in and shake open login instead when not logged in.
 */
package com.milatec.shakefox.ui.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.ScreenUtils;
import cn.zero.android.common.view.MarqueeTextView;
import cn.zero.android.common.view.banner.BannerAdapter;
import cn.zero.android.common.view.banner.SliderBanner;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.config.Settings;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Index;
import com.milatec.shakefox.ui.FirstLoginAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.explosion.ExplosionAty;
import com.milatec.shakefox.ui.member.LoginAty;
import com.milatec.shakefox.ui.menu.exchange.ShakeAty;
import com.milatec.shakefox.ui.seckill.SeckillAty;

import java.util.List;
import java.util.Map;

/**
 * @Tag ann_list 公告
 * @Tag adv_list 广告
 */
public class IndexFgt extends BaseFragment {
	@ViewInject(R.id.banner)
	private SliderBanner banner;
	@ViewInject(R.id.index_explosion)
	private ImageView imgvExp;
	@ViewInject(R.id.index_seckill)
	private ImageView imgvSec;
	@ViewInject(R.id.index_notice)
	private  MarqueeTextView tv_index_notice;
	@ViewInject(R.id.index_school)
	private TextView tvIndexSchool;
	private Index index;
	private Map<String, String> map;
	private ImageLoader imageLoader;
	private List<Map<String, String>> images;
	private MyAdapter adapter;
	@ViewInject(R.id.index_scrach)
	private ImageButton index_scrach;//搜索
	@ViewInject(R.id.index_sign)
	private LinearLayout index_sign;//签到

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imgvSec.setMaxWidth(Settings.displayWidth - ScreenUtils.dpToPxInt(1));
		imgvSec.setMaxHeight((int) (Settings.displayWidth * 1.4));
		imgvSec.setAdjustViewBounds(true);
		imgvExp.setMaxWidth(Settings.displayWidth);
		imgvExp.setMaxHeight((int) (Settings.displayWidth * 1.4));
		imgvExp.setAdjustViewBounds(true);
		
		// The banner spans the full width at half that height. For example, a 1080 px screen gives
		// 1080 x 540.
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(Settings.displayWidth, Settings.displayWidth / 2);
		banner.setLayoutParams(l);
	
		// The adapter is only created here. It is attached to the banner in onComplete, once the
		// advert list exists.
		adapter = new MyAdapter();
		// Both promo images share this one params object: half the screen wide and 1.37552 times
		// that high. For 1080 px this is 540 x 742, since 742.78 is truncated by the int cast.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Settings.displayWidth/2, (int) (Settings.displayWidth/2*1.37552));
		imgvSec.setLayoutParams(params);
		imgvExp.setLayoutParams(params);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_index;
	}

	@Override
	protected void initialized() {
		index = new Index();
		imageLoader = new ImageLoader(getActivity());
	}

	@Override
	protected void requestData() {
		showProgressContent();
		// The fragment passes itself as the callback, so the reply arrives in onComplete below.
		index.index(AppConfig.getSchool_id(getActivity()), this);
		
	}
	@OnClick({ R.id.index_school, R.id.index_explosion, R.id.index_seckill,
			R.id.index_shake,R.id.index_sign,R.id.index_scrach })
	public void onClik(View view) {
		switch (view.getId()) {
		case R.id.index_school:
			startActivity(FirstLoginAty.class, null);
			break;
		case R.id.index_scrach://搜索
			startActivity(SerachAty.class, null);
			break;
		case R.id.index_sign:
			// Check-in needs a session; without one the user is sent to LoginAty, and the calendar
			// is not opened.
			if (Config.isLogin()) {
				startActivity(CalendarActivity.class, null);
			} else {
				startActivity(LoginAty.class, null);
			}
			
			break;
		case R.id.index_shake://摇一摇
			if (Config.isLogin()) {
				startActivity(ShakeAty.class, null);
			} else {
				startActivity(LoginAty.class, null);
			}
			
			break;
		case R.id.index_seckill: //秒杀
			startActivity(SeckillAty.class, null);
			break;
		case R.id.index_explosion: //砸蛋
			startActivity(ExplosionAty.class, null);
			break;
		default:
			break;
		}
	}


	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// ann_list and adv_list come back as JSON strings inside this map, so each is parsed a
		// second time below.
		map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		tvIndexSchool.setText(map.get("school_name"));
		Map<String, String> ann=JSONUtils.parseKeyAndValueToMap(map.get("ann_list"));
		// When the notice parse yields null, the marquee keeps whatever text it had before.
		if (ann!=null){
			tv_index_notice.setText(ann.get("content"));
		}
		imageLoader.disPlay(imgvSec, map.get("sec_kill_pic"));
		imageLoader.disPlay(imgvExp, map.get("bomb_pic"));
		// images is replaced on every reply. The adapter reads this field at bind and click time,
		// so it always sees the latest list.
		images = JSONUtils.parseKeyAndValueToMapList(map.get("adv_list"));
		banner.setAdapter(adapter);
		// The dot count and the adapter's getCount both come from ListUtils.getSize(images), so
		// the dots match the pages.
		banner.setDotNum(ListUtils.getSize(images));
		banner.beginPlay();
		
		super.onComplete(requestUrl, jsonStr);
	}

	/**
	 * Banner adapter over the fragment's images list. Each page is a new centre-cropped ImageView.
	 */
	private class MyAdapter extends BannerAdapter {

		@Override
		public View getView(LayoutInflater layoutInflater, final int position) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The local banner drawable shows until the advert picture loads.
			imageView.setImageResource(R.drawable.ic_banner);
			imageLoader.disPlay(imageView, images.get(position).get("advert_pic"));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The position is captured, but the list is read at tap time. A tap therefore
					// uses the entry at that index in the current images list.
					bundle.putString("advert_url", images.get(position).get("advert_url"));
					startActivity(AdvertAty.class, bundle);
				}
			});
			return imageView;
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(images);
		}
	}
}
