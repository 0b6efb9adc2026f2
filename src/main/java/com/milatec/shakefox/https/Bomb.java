/*
 * Asks the server's Bomb module for the bomb info of one area, with a GET to HTTP_URL +
 * "Bomb/bombInfo" that carries area_id as a query parameter.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;
import com.milatec.shakefox.config.AppConfig;

public class Bomb {
	String module;

	public Bomb() {
		module = this.getClass().getSimpleName();
	}
	
	public void bombInfo(String area_id, ApiListener apiListener){
		// Makes a new ApiTool on each call instead of keeping one in a field.
		ApiTool apiTool =new ApiTool();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("area_id", area_id);
		apiTool.getApi(AppConfig.HTTP_URL+module+"/bombInfo", params, apiListener);
	}
	
}
