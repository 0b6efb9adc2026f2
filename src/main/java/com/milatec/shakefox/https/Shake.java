/*
 * Client calls for the shake feature: the home data, one ad's details, claiming gold beans for an
 * ad, and exchanging or viewing an award. Each method creates its own ApiTool and RequestParams,
 * puts its arguments in the query string and calls getApi, so no tool or state is shared between
 * calls. Responses arrive only through the ApiListener.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Shake {

	/**
	 * Uses Shake.class rather than getClass(), so the URL segment stays "Shake" even in a
	 * subclass.
	 */
	private String model = Shake.class.getSimpleName();

	/**
	 * 获取摇一摇首页数据
	 */
	public void shakeIndex(ApiListener apiListener) {
		// No parameters are added; the request carries only the endpoint.
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + model + "/" + "shakeIndex", params, apiListener);
	}

	/**
	 * @param ad_id : 图片id
	 */
	public void shakeInfo(String ad_id, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("ad_id", ad_id);
		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + model + "/" + "shakeInfo", params, apiListener);
	}

	/**
	 * @param m_id 用户id
	 * @param ad_id 图片id
	 */
	public void getGoldBean(String m_id, String ad_id, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		// getGoldBean and exchangeAward both send m_id; the detail calls send no member.
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("ad_id", ad_id);
		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + model + "/" + "getGoldBean", params, apiListener);
	}

	/**
	 * @param award_id 奖品id
	 */
	public void exchangeAward(String m_id, String award_id, ApiListener apiListener) {
		ApiTool apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("award_id", award_id);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + model + "/" + "exchangeAward", params, apiListener);
	}

	/**
	 * @param award_id 奖品id
	 */
	public void awardInfo(String award_id, ApiListener apiListener) {
		ApiTool apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("award_id", award_id);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + model + "/" + "awardInfo", params, apiListener);

	}
}
