/*
 * Loads the home page data for a school with one GET to HTTP_URL + "Index/index" that carries
 * school_id.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;
import com.milatec.shakefox.config.AppConfig;

public class Index {



	String module ;
	
	public Index() {
		// The path segment is the runtime class name, "Index", so renaming the class changes the
		// endpoint.
		module =this.getClass().getSimpleName();
	}
	
	public void index(String school_id, ApiListener apiListener) {
		ApiTool apiTool = new ApiTool();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("school_id", school_id);
		apiTool.getApi(AppConfig.HTTP_URL+module+"/index", params, apiListener);
	}
}
