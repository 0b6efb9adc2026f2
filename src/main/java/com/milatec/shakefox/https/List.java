/*
 * Fetches a user's bandList page by page with one GET to HTTP_URL + "List/bandList", sending m_id
 * and the page as p.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;
import com.milatec.shakefox.config.AppConfig;

/**
 * Shares its simple name with java.util.List, so code in this package that needs both must qualify
 * one, as Comment does with java.util.List<File>.
 */
public class List {
	String module;
	
	public List() {
		module = this.getClass().getSimpleName();
	}
	
	public void bandList(String m_id, String p, ApiListener apiListener){
		ApiTool apiTool =new ApiTool();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("m_id", m_id);
		// p is the page, the same key that Comment's list calls use.
		params.addQueryStringParameter("p", p);
		apiTool.getApi(AppConfig.HTTP_URL+module+"/bandList", params, apiListener);
	}

	
	
}
