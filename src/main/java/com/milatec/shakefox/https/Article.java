/*
 * Fetches article lists from the server's Article module. Each of its five methods sends a GET
 * with no parameters to HTTP_URL + "Article/" plus the method's action name. All of them use one
 * ApiTool created with the object and report results to the caller's ApiListener.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;
import com.milatec.shakefox.config.AppConfig;

/**
 * Description: 文章列表
 * 
 */
public class Article {
	private String modelName;
	private ApiTool apiTool;

	public Article() {
		apiTool = new ApiTool();	
		// The path segment comes from the runtime class name, so a subclass would request its own
		// path instead of "Article".
		this.modelName=getClass().getSimpleName();
	}

	/**
	 * 赚钱美法
	 */
	public void forMoney(ApiListener apiListener){
		RequestParams params =new RequestParams();
		// Empty RequestParams, because these endpoints take no query string.
		apiTool.getApi(AppConfig.HTTP_URL+modelName+"/forMoney", params, apiListener);
	}
	/**
	 * 赚钱奇缘
	 */
	public void forCash(ApiListener apiListener){
		RequestParams params =new RequestParams();
		// Same pattern as forMoney; only the action name differs.
		apiTool.getApi(AppConfig.HTTP_URL+modelName+"/forCash", params, apiListener);
	}
	/**
	 * 帮助中心
	 */
	public void helpList(ApiListener apiListener){
		RequestParams params =new RequestParams();
		apiTool.getApi(AppConfig.HTTP_URL+modelName+"/helpList", params, apiListener);
	}
	/**
	 * 规章制度
	 */
	public void forRegulations(ApiListener apiListener){
		RequestParams params =new RequestParams();
		apiTool.getApi(AppConfig.HTTP_URL+modelName+"/forRegulations", params, apiListener);
	}
	/**
	 * 活动规则
	 */
	public void forRules(ApiListener apiListener){
		RequestParams params =new RequestParams();
		apiTool.getApi(AppConfig.HTTP_URL+modelName+"/forRules", params, apiListener);
	}
}
