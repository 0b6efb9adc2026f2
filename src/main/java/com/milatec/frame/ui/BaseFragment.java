/*
 * Base for the app's fragments, matching BaseAty: onCreateView inflates the layout and injects
 * views, and onActivityCreated stores the WeApplication and then calls initialized followed by
 * requestData, so both can use views and the host activity. As an ApiListener it can be passed
 * straight to requests; onException and onError hide both loading indicators and toast a message,
 * while onComplete only hides them. The toast, dialog and progress helpers forward to the host
 * BaseAty and do nothing once the fragment is detached.
 */
package com.milatec.frame.ui;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.milatec.frame.config.WeApplication;
import com.milatec.frame.web.ApiListener;
import com.milatec.shakefox.ui.BaseAty;

import java.util.Map;

/**
 * 所有Fragment的基类：创建视图时设置布局getLayoutResId()并注入控件和事件，Activity创建后调用initialized()和requestData()。
 * 提示、对话框和加载中交给所在的BaseAty。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, ApiListener {

	protected WeApplication application;

	protected abstract int getLayoutResId();

	protected abstract void initialized();

	protected abstract void requestData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutResId(), container, false);
		// Injection runs against the inflated view, so annotated fields are set before initialized
		// is called.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the manifest application class to be WeApplication, otherwise it
		// throws ClassCastException.
		application = (WeApplication) getActivity().getApplication();
		initialized();
		requestData();
	}

	/** 所在的BaseAty；Fragment已离开界面（如请求返回前切换了标签）时为空，提示和加载中都不再显示 */
	private BaseAty aty() {
		return (BaseAty) getActivity();
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		// BaseAty copies the bundle into the intent's extras only when it is non-null.
		aty().startActivity(cls, bundle);
	}

	public void showToast(String msg) {
		if (aty() != null) {
			aty().showToast(msg);
		}
	}

	public void showDialog(String title, String msg) {
		if (aty() != null) {
			aty().showDialog(title, msg);
		}
	}

	public void showDialog(String title, String msg, String positive, DialogInterface.OnClickListener positiveListener) {
		if (aty() != null) {
			aty().showDialog(title, msg, positive, positiveListener);
		}
	}

	public void showDialog(String title, String msg, String positive, String negative,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		if (aty() != null) {
			aty().showDialog(title, msg, positive, negative, positiveListener, negativeListener);
		}
	}

	public void showProgressDialog() {
		if (aty() != null) {
			aty().showProgressDialog();
		}
	}

	public void removeProgressDialog() {
		if (aty() != null) {
			aty().removeProgressDialog();
		}
	}

	public void showProgressContent() {
		if (aty() != null) {
			aty().showProgressContent();
		}
	}

	public void removeProgressContent() {
		if (aty() != null) {
			aty().removeProgressContent();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onException(Exception e) {
		// Both indicators are hidden whichever was shown, since BaseAty's remove methods do
		// nothing for one that is not showing.
		removeProgressDialog();
		removeProgressContent();
		// The toast shows the exception's own message; ApiTool wraps network failures in a message
		// meant for users.
		showToast(e.getMessage());
	}

	@Override
	public void onError(Map<String, String> error) {
		removeProgressDialog();
		removeProgressContent();
		// Shows the message field of the server's error reply.
		showToast(error.get("message"));
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		removeProgressDialog();
		removeProgressContent();
	}

	@Override
	public void onCancelled() {
	}
}
