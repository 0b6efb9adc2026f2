/*
 * Client for the server's Area module. Each call sends a GET to HTTP_URL + "Area/" + action
 * through one shared ApiTool and reports the result only through the caller's ApiListener.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;
import com.milatec.shakefox.config.AppConfig;

public class Area {

	private ApiTool apiTool;
	private String model;

	public Area() {
		// The class's simple name becomes the URL path segment, so renaming the class changes
		// every endpoint.
		model=getClass().getSimpleName();
		apiTool = new ApiTool();
	}

	public void addressList(ApiListener apiListener){
		RequestParams params = new RequestParams();
		// addressList sends no parameters.
		apiTool.getApi(AppConfig.HTTP_URL+model+"/addressList",params, apiListener);
	}
	
	public void receiveList(String school_id,ApiListener apiListener){
		RequestParams params=new RequestParams();
		// receiveList narrows the list by the given school_id.
		params.addQueryStringParameter("school_id", school_id);
		apiTool.getApi(AppConfig.HTTP_URL+model+"/receiveList", params, apiListener);
	}
}
