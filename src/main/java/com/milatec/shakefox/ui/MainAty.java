/*
 * Hosts the four bottom tabs and a circular floating menu on top of them. onCheckedChanged swaps
 * the fragment in main_content for each radio button, and for the index tab it first loads the
 * school and area saved by FirstLoginAty into AppConfig. The floating menu fans four image buttons
 * out from imgvMenu; while it is open the outside layer is visible, and a click on that layer
 * closes the menu. onCreate also sets both first-run states to false, stores the path of a share
 * image in preferences and calls UpdateManager.update.
 */
package com.milatec.shakefox.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.zero.android.common.circularfloatingactionmenu.FloatingActionMenu;
import cn.zero.android.common.circularfloatingactionmenu.SubActionButton;
import cn.zero.android.common.util.FileManager;
import cn.zero.android.common.util.ImageUtils;
import cn.zero.android.common.util.PreferencesUtils;
import cn.zero.android.common.util.ScreenUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.update.UpdateManager;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.ui.cart.CartFgt;
import com.milatec.shakefox.ui.classification.ClassiFicationFgt;
import com.milatec.shakefox.ui.index.IndexFgt;
import com.milatec.shakefox.ui.member.LoginAty;
import com.milatec.shakefox.ui.member.MineFgt;
import com.milatec.shakefox.ui.menu.exchange.ExchangeAty;
import com.milatec.shakefox.ui.menu.exchange.ShakeAty;
import com.milatec.shakefox.ui.menu.exchange.WantMakeMoneyAty;
import com.milatec.shakefox.ui.menu.list.ListAty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainAty extends BaseAty implements RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.main_radiogroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.main_menu)
	private ImageView imgvMenu;
	private SubActionButton.Builder builder;
	private FloatingActionMenu floatingActionMenu;
	@ViewInject(R.id.outside)
	private FrameLayout outside;
	private ColorDrawable drawable=new ColorDrawable(Color.TRANSPARENT);
	private int radius,size,margins;
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_main;
	}

	@Override
	protected void initialized() {
		// The sizes are converted once from dp, so the menu radius and margins scale with screen
		// density.
		radius=ScreenUtils.dpToPxInt(100);
		size=ScreenUtils.dpToPxInt(55);
		margins=ScreenUtils.dpToPxInt(15);
	}

	@Override
	protected void requestData() {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.setFirstComingState(this, false);
		AppConfig.setFirstLoginState(this, false);
		mActionBar.hide();
		// saveBitmap returns null when writing fails, and in that case null is stored under
		// "share".
		PreferencesUtils.putString(this, "share", saveBitmap());
		radioGroup.setOnCheckedChangeListener(this);
		// Checking the index button fires onCheckedChanged, which adds the first fragment, so the
		// listener has to be set before this call.
		radioGroup.check(R.id.main_index);
		builder = new SubActionButton.Builder(this);
		builder.setBackgroundDrawable(drawable);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(margins, margins, margins, margins);
		builder.setLayoutParams(params);
		ImageView shake = new ImageView(this);
		ImageView exchange = new ImageView(this);
		ImageView money = new ImageView(this);
		ImageView list = new ImageView(this);
		shake.setImageResource(R.drawable.tab_main_bottom_menu_item_shake);
		exchange.setImageResource(R.drawable.tab_main_bottom_menu_item_exchange);
		money.setImageResource(R.drawable.tab_main_bottom_menu_item_money);
		list.setImageResource(R.drawable.tab_main_bottom_menu_item_list);
		// The sub-buttons are added in the order list, money, exchange, shake, and they spread
		// along the arc from -45 to -135 degrees at the given radius.
		floatingActionMenu = new FloatingActionMenu.Builder(this)
				.addSubActionView(builder.setContentView(list).build())
				.addSubActionView(builder.setContentView(money).build())
				.addSubActionView(builder.setContentView(exchange).build())
				.addSubActionView(builder.setContentView(shake).build())
				.attachTo(imgvMenu).setStartAngle(-45).setEndAngle(-135)
				.setRadius(radius).build();
		floatingActionMenu
				.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
					@Override
					public void onMenuOpened(FloatingActionMenu menu) {
						outside.setVisibility(View.VISIBLE);
					}

					@Override
					public void onMenuClosed(FloatingActionMenu menu) {
						outside.setVisibility(View.GONE);
					}
				});
		// List, money and shake send a guest to LoginAty instead, while exchange opens with no
		// login check.
		list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Config.isLogin()){
					MainAty.this.startActivity(ListAty.class, null);
				}else{
					MainAty.this.startActivity(LoginAty.class, null);
				}
			}
		});
		exchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainAty.this.startActivity(ExchangeAty.class, null);
			}
		});
		money.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Config.isLogin()){
					MainAty.this.startActivity(WantMakeMoneyAty.class, null);
				}else{
					MainAty.this.startActivity(LoginAty.class, null);
				}
			}
		});
		shake.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Config.isLogin()){
					MainAty.this.startActivity(ShakeAty.class, null);
				}else{
					MainAty.this.startActivity(LoginAty.class, null);
				}
			}
		});
		UpdateManager.update();
	}
	
	@Override
	protected int getFragmentContainerId() {
		return R.id.main_content;
	}

	@OnClick({ R.id.outside })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.outside:
			floatingActionMenu.close(true);
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_index:
			// The defaults apply when FirstLoginAty has saved nothing yet; the saved school name
			// is passed along with IndexFgt when it is added.
			SharedPreferences share=getSharedPreferences(AppConfig.PREF_KEY_FIST_FLOG,Activity.MODE_PRIVATE);
			AppConfig.SCHOOL_ID= share.getString("school_id", "");
			AppConfig.AREA_ID=share.getString("area_id", "-1");
			addFragment(IndexFgt.class, share.getString("school_name", ""));
			break;
		case R.id.main_classification:
			addFragment(ClassiFicationFgt.class, null);
			break;
		case R.id.main_cart:
			// For a guest the login dialog is shown and CartFgt is still added, so the cart tab
			// gets its fragment either way.
			if (!Config.isLogin()) {
				showDialog("提示", "查看购物车需先登录，是否现在去登陆？", "去登陆", "取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainAty.this.startActivity(LoginAty.class, null);
					}
				}, null);
			} 
			addFragment(CartFgt.class, null);
			break;
		case R.id.main_mine:
			addFragment(MineFgt.class, null);
			break;

		default:
			break;
		}
	}

	/** 两次返回 */
	private long firstTime;

	/** 两次返回 */
	@Override
	public void onBackPressed() {
		// A second press within 3000 ms ends all activities through AppManager. Otherwise the time
		// is recorded and a toast asks for another press. For example, presses at 0 ms and 2000 ms
		// exit, while presses at 0 ms and 4000 ms show the toast twice.
		if (System.currentTimeMillis() - firstTime < 3000) {
			hasAnimiation = false;
			AppManager.getInstance().killAllActivity();
		} else {
			firstTime = System.currentTimeMillis();
			showToast("再按一次返回桌面");
		}
	}

	/**
	 * Switches to the classification tab by checking its button, which runs onCheckedChanged.
	 */
	public void chooseClass() {
		radioGroup.check(R.id.main_classification);
	}
	
	private String saveBitmap() {
		File f;
		Bitmap bmp;
		FileOutputStream fOut;
		String path=null;
		try {
			// The JPEG is written from the share_ima drawable at quality 80, and only when
			// share.jpg does not yet exist; later calls just return the existing path. On
			// IOException the path stays null.
			f = new File(FileManager.getCompressFilePath() + "share.jpg");
			if (!f.exists()) { 
				f.createNewFile();
				fOut = new FileOutputStream(f);
				bmp = ImageUtils.drawableToBitmap(getResources().getDrawable(
						R.drawable.share_ima));
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
				fOut.flush();
				fOut.close();
			}
			path=f.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
}
