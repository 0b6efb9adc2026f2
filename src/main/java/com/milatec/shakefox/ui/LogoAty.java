/*
 * Shows a full-screen splash and starts location and ShareSDK. After 2.5 seconds it sends
 * START_ATY to its handler, which opens the guide, the city and school picker, or the main screen,
 * and then finishes itself. The timer task runs on the timer's thread, so the navigation is passed
 * through the handler to run on the main thread.
 */
package com.milatec.shakefox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.milatec.frame.config.WeApplication;
import com.milatec.frame.listener.LocationListener;
import com.milatec.shakefox.config.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

public class LogoAty extends Activity  implements Handler.Callback {
	private Timer timer;
	private TimerTask timerTask=new TimerTask() {
		
		@Override
		public void run() {
			handler.sendEmptyMessage(START_ATY);
		}
	};
	private Handler handler;
	private final int START_ATY=0x232;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((WeApplication)getApplication()).startBDLocation(new LocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {}
		});
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loading);
		timer=new Timer();
		handler=new Handler(this);
		ShareSDK.initSDK(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A TimerTask can be scheduled only once. If onStart runs again, schedule throws
		// IllegalStateException, which is swallowed so the first pending run stands.
		try {
			timer.schedule(timerTask, 2500);
		} catch (Exception e) {
		}
		
	}
	@Override
	public boolean handleMessage(Message msg) {
		Intent intent;
		 switch (msg.what) {
		case START_ATY:
			if(AppConfig.isFirstIn(this)){
				intent=new Intent(this, FistPageAty.class);
				startActivity(intent);
			}else if(AppConfig.isFirstLogin(this)){
				intent=new Intent(this, FirstLoginAty.class);
				startActivity(intent);
			}else{
				intent=new Intent(this, MainAty.class);
				startActivity(intent);
			}
			finish();
			break;

		default:
			break;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling drops a run that has not fired yet, so no screen is opened after the splash
		// is gone.
		timer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if(keyCode == KeyEvent.KEYCODE_MENU){//拦截MENU
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
