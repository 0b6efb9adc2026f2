/*
 * Client for the server's Exchange module: it lists cash red packets and gifts that can be
 * exchanged, and submits exchanges. Reads use GET with query parameters. All three submit methods
 * POST to the same exchangeCash endpoint and differ only in whether they send demand along with
 * m_id and eg_id.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;
import com.milatec.shakefox.config.AppConfig;

public class Exchange {
	
	String module ;
	
	public Exchange() {
		// Uses Exchange.class rather than getClass(), so a subclass would still request the
		// Exchange path.
		module =Exchange.class.getSimpleName();
	}
	
	/**
	 * 兑换首页
	 * @param m_id
	 * @param apiListener
	 */
	public void exchangeIndex(String m_id,ApiListener apiListener){
		ApiTool apiTool = new ApiTool();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("m_id", m_id);
		apiTool.getApi(AppConfig.HTTP_URL+module+"/exchangeIndex", params, apiListener);
	}
	
	
	/**
	 * 兑换列表
	 * @param eg_type 0现金红包  1礼品
	 * @param apiListener
	 */
	public void exchangeGoodsList(String eg_type,ApiListener apiListener){
		ApiTool apiTool = new ApiTool();
		RequestParams params=new RequestParams();
		// eg_type goes out as a string, for example "0".
		params.addQueryStringParameter("eg_type", eg_type);
		apiTool.getApi(AppConfig.HTTP_URL+module+"/exchangeGoodsList", params, apiListener);
	}
	
	/**
	 * 兑换详情
	 * @param eg_id
	 * @param apiListener
	 */
	public void exchangeGoodsInfo(String eg_id,ApiListener apiListener){
		ApiTool apiTool = new ApiTool();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("eg_id", eg_id);
		// eg_id picks one exchangeable item for the detail request.
		apiTool.getApi(AppConfig.HTTP_URL+module+"/exchangeGoodsInfo", params, apiListener);
	}
	/**
	 * 兑换红包
	 * @param m_id
	 * @param eg_id 兑换礼品id
	 * @param demand 需要金额
	 * @param apiListener
	 */
	public void exchangeCash(String m_id,String eg_id,String demand,ApiListener apiListener){
		ApiTool apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("eg_id",eg_id);
		params.addBodyParameter("demand",demand);
		// demand is sent as given, with no numeric check on the client side.
		apiTool.postApi(AppConfig.HTTP_URL+module+"/exchangeCash", params, apiListener);
	}
	/**
	 * 兑换礼品
	 * @param m_id
	 * @param eg_id 兑换礼品id
	 * @param apiListener
	 */
	public void exchangeGoods(String m_id,String eg_id,ApiListener apiListener){
		ApiTool apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("eg_id",eg_id);
		// Posts to exchangeCash without a demand field, unlike exchangeCash and the overload
		// below.
		apiTool.postApi(AppConfig.HTTP_URL+module+"/exchangeCash", params, apiListener);
	}
	/**
	 * Takes demand before eg_id; both are Strings, so swapped arguments still compile, yet each
	 * value is sent under its own key.
	 */
	public void exchangeGoods(String m_id,String demand,String eg_id,ApiListener apiListener){
		ApiTool apiTool = new ApiTool();
		RequestParams params =new RequestParams();
		params.addBodyParameter("m_id", m_id);	//用户ID
		params.addBodyParameter("eg_id", eg_id);	//兑换物品的ID
		params.addBodyParameter("demand", demand);	//地址id，礼品兑换时传递

		apiTool.postApi(AppConfig.HTTP_URL+module+"/exchangeCash", params, apiListener);
	}
}
