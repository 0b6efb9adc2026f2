/*
 * Client for the server's Cart module. Listing and deleting send GET query strings, while adding
 * and editing POST m_id, goods and school_id as body parameters. Each method builds its own
 * ApiTool and reports results only through the ApiListener.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;
import com.milatec.shakefox.config.AppConfig;

public class Cart {
	String module;

	public Cart() {
		module = this.getClass().getSimpleName();
	}
	
	public void cartList(String m_id,String school_id, ApiListener apiListener){
		ApiTool apiTool =new ApiTool();
		RequestParams params=new RequestParams();
		// m_id is sent as a query string parameter on a GET request.
		params.addQueryStringParameter("m_id", m_id);
		apiTool.getApi(AppConfig.HTTP_URL+module+"/cartList", params, apiListener);
	}
	
	public void deleteCart(String cart_id, ApiListener apiListener){
		ApiTool apiTool = new ApiTool();
		RequestParams params=new RequestParams();
		// The id to delete goes in the query string of a GET, not in a POST body.
		params.addQueryStringParameter("cart_id", cart_id);
		apiTool.getApi(AppConfig.HTTP_URL+module+"/deleteCart", params, apiListener);
	}
	public void addCart(String m_id,String goods,String school_id,ApiListener apiListener){
		ApiTool apiTool = new ApiTool();
		RequestParams params=new RequestParams();
		params.addBodyParameter("m_id", m_id);
		// goods is sent as a single string field, exactly as the caller formatted it.
		params.addBodyParameter("goods", goods);
		params.addBodyParameter("school_id", school_id);
		apiTool.postApi(AppConfig.HTTP_URL+module+"/addCart", params, apiListener);
	}
	
	/**
	 * Sends the same three body fields as addCart; only the endpoint differs.
	 */
	public void editCart(String m_id,String goods,String school_id,ApiListener apiListener){
		ApiTool apiTool = new ApiTool();
		RequestParams params=new RequestParams();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("goods", goods);
		params.addBodyParameter("school_id", school_id);
		apiTool.postApi(AppConfig.HTTP_URL+module+"/editCart", params, apiListener);
	}
}
