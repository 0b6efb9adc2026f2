/*
 * Fetches the seckill page data for an area: secKillInfo sends area_id as a query parameter
 * through a new ApiTool per call, to the action under this class's simple name.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class SecKill {
	String module = getClass().getSimpleName();

	/**
	 * 获取商品秒杀一级页面
	 */
	public void secKillInfo(String area_id, ApiListener apiListener) {
		ApiTool apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("area_id", area_id);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "secKillInfo",
				params, apiListener);
	}

}
