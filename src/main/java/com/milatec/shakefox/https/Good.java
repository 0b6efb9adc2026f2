/*
 * Fetches goods for a school from the server's Good module. goodList sends school_id, and goodInfo
 * sends g_id plus school_id, both as GET query parameters.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;
import com.milatec.shakefox.config.AppConfig;

/**
 * Description:  商品
 * 
 */
public class Good {
	
	String module ;
	
	public Good() {
		// The runtime class name gives the path segment, so requests go to HTTP_URL + "Good/".
		module =this.getClass().getSimpleName();
	}
	
	

	/**
	 * 商品列表
	 * @param school_id
	 * @param apiListener
	 */
	public void goodList(String school_id,ApiListener apiListener) {
		ApiTool apiTool = new ApiTool();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("school_id", school_id);
		apiTool.getApi(AppConfig.HTTP_URL+module+"/goodList", params, apiListener);
	}

	
	/**
	 * 商品详情
	 * @param g_id
	 * @param school_id
	 * @param apiListener
	 */
	public void goodInfo(String g_id,String school_id,ApiListener apiListener){
		// The parameters are built before the ApiTool; neither depends on the other.
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("g_id", g_id);
		params.addQueryStringParameter("school_id", school_id);
		ApiTool apiTool =new ApiTool();
		apiTool.getApi(AppConfig.HTTP_URL+module+"/goodInfo",params, apiListener);
	}
	
}
