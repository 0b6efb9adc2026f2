/*
 * Submits feedback: addSuggestion posts the content and contact as body fields, through one
 * ApiTool shared by the instance, to the addSuggestion action under this class's simple name.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Suggestion {

	private String modelName = getClass().getSimpleName();
	private ApiTool apiTool = new ApiTool();

	/**
	 * 建议
	 */
	public void addSuggestion(String sugContent, String contact,
			ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sug_content", sugContent);
		params.addBodyParameter("contact", contact);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + modelName + "/"
				+ "addSuggestion", params, apiListener);
	}
}
