/*
 * Callbacks for ApiTool requests: onStarted runs on the calling thread, then exactly one of
 * onException, onError or onComplete follows on the main thread.
 */
package com.milatec.frame.web;

import java.util.Map;

/**
 * 接口请求回调。回调都在主线程：flag为error的回复交给onError，其余回复交给onComplete。
 */
public interface ApiListener {

	void onStarted();

	void onLoading(long total, long current, boolean isUploading);

	/** 连接失败等异常，异常信息可直接提示给用户 */
	void onException(Exception e);

	/** flag为error的回复，键值为回复的第一层 */
	void onError(Map<String, String> error);

	/** 回复有data时jsonStr为data的内容，否则为整个回复 */
	void onComplete(String requestUrl, String jsonStr);

	void onCancelled();
}
