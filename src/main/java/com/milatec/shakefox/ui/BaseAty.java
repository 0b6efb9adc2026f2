/*
 * Base for the app's activities: onCreate registers with AppManager, sets the layout, injects
 * views, stores the WeApplication and ActionBar, then calls initialized and requestData, so code a
 * subclass puts after super.onCreate runs after both. As the default ApiListener it hides the
 * progress dialog and the overlay on every outcome and toasts errors. It also offers intent
 * helpers, dialogs, a loading overlay, fragment replacement and receiver registration.
 */
package com.milatec.shakefox.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.milatec.frame.config.WeApplication;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.frame.web.ApiListener;

import java.util.Map;

/**
 * 所有界面的基类：创建时设置布局getLayoutResId()，注入控件和事件，准备好mActionBar，然后调用initialized()和requestData()。
 */
public abstract class BaseAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiListener {

	protected WeApplication application;
	protected ActionBar mActionBar;
	/** 关闭界面时是否播放切换动画 */
	protected boolean hasAnimiation = true;
	private ProgressDialog progressDialog;
	private View progressContent;

	protected abstract int getLayoutResId();

	protected abstract void initialized();

	protected abstract void requestData();

	/** addFragment放入的容器 */
	protected int getFragmentContainerId() {
		// Defaults to the window's content root; a subclass returns its own container id to place
		// fragments elsewhere.
		return android.R.id.content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (WeApplication) getApplication();
		// Registered before any subclass code, so getTopActivity already sees this activity during
		// initialized.
		AppManager.getInstance().addActivity(this);
		setContentView(getLayoutResId());
		// Runs after setContentView because it looks up views in the layout just set.
		ViewUtils.inject(this);
		// getActionBar returns null when the theme has no action bar.
		mActionBar = getActionBar();
		initialized();
		requestData();
	}

	/** Registers a receiver for this app's own broadcasts: not exported to other apps on API 33 and later. */
	protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the window is destroyed avoids a leaked-window error.
		removeProgressDialog();
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Set hasAnimiation to false before finish to close with the default transition.
		if (hasAnimiation) {
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/** 用新的cls替换容器getFragmentContainerId()中的内容 */
	public void addFragment(Class<? extends BaseFragment> cls, Object data) {
		// instantiate needs a public no-argument constructor; commitAllowingStateLoss lets the
		// change run even after state is saved, though it may then be lost on restore.
		Fragment fragment = Fragment.instantiate(this, cls.getName());
		getFragmentManager().beginTransaction().replace(getFragmentContainerId(), fragment).commitAllowingStateLoss();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showDialog(String title, String msg) {
		// A single OK button that only closes the dialog.
		showDialog(title, msg, "确定", null);
	}

	public void showDialog(String title, String msg, String positive, DialogInterface.OnClickListener positiveListener) {
		showDialog(title, msg, positive, null, positiveListener, null);
	}

	/** 按钮的监听可为空，为空时点击只关闭对话框 */
	public void showDialog(String title, String msg, String positive, String negative,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(positive, positiveListener);
		// A null negative label gives a one-button dialog.
		if (negative != null) {
			builder.setNegativeButton(negative, negativeListener);
		}
		builder.show();
	}

	public void showItemsDialog(String title, String[] items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).show();
	}

	public void showProgressDialog() {
		// The dialog is created once and reused by later calls.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
		}
		progressDialog.show();
	}

	public void removeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 在内容上盖一层加载中 */
	public void showProgressContent() {
		if (progressContent == null) {
			ProgressBar progressBar = new ProgressBar(this);
			FrameLayout layout = new FrameLayout(this);
			// Clickable so touches on the overlay do not reach the content beneath.
			layout.setClickable(true);
			layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			progressContent = layout;
		}
		// The parent check makes repeated calls add the overlay only once, on top of the content
		// root's existing children.
		if (progressContent.getParent() == null) {
			((ViewGroup) findViewById(android.R.id.content)).addView(progressContent);
		}
	}

	public void removeProgressContent() {
		// Does nothing if the overlay was never created or is already removed.
		if (progressContent != null && progressContent.getParent() != null) {
			((ViewGroup) progressContent.getParent()).removeView(progressContent);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onException(Exception e) {
		// Both indicators are cleared whichever was shown, before the exception's message is
		// toasted.
		removeProgressDialog();
		removeProgressContent();
		showToast(e.getMessage());
	}

	@Override
	public void onError(Map<String, String> error) {
		removeProgressDialog();
		removeProgressContent();
		showToast(error.get("message"));
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// Subclasses overriding onComplete call super, as AddCommentAty does, so the indicators
		// are hidden.
		removeProgressDialog();
		removeProgressContent();
	}

	@Override
	public void onCancelled() {
	}
}
