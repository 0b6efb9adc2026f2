/*
 * Searches goods by name within a school: selectGood puts g_name and school_id in the query string
 * and hands them to a new ApiTool, using a URL built from this class's simple name.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Select {

	private String modelName = getClass().getSimpleName();

	public void selectGood(String g_name, String school_id, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("g_name", g_name);
		params.addQueryStringParameter("school_id", school_id);
		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "selectGood", params, apiListener);
	}

}
