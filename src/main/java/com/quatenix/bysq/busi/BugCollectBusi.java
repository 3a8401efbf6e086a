/*
 * Sends a bug report as a signed form request to bugcollect.php. The caller sets the public fields
 * first, and then the inherited request flow calls prepare to build the form.
 */
package com.quatenix.bysq.busi;

import com.fendaria.business.BaseBusi;
import com.fendaria.myinterface.UiCallBack;
import com.fendaria.parse.BaseParse;
import com.quatenix.bysq.util.Util;

import java.util.HashMap;

public class BugCollectBusi extends BaseBusi{
	
	
	public String content = "";
	
	public String vercode = "";
	public String vername = "";
	public String channel = "";
	
	public BugCollectBusi(UiCallBack bCallBack) {
		super(bCallBack, BaseParse.class);
	}

	@Override
	protected void prepare() {
		reqParam = "bugcollect.php";
		HashMap<String, String> params = new HashMap<String, String>();
		// Appending "" turns a null field into the text "null" instead of failing.
		params.put("content", content+"");
		params.put("channel", channel+"");
		params.put("vercode", vercode+"");
		params.put("vername", vername+"");
		Util.checkSignH5(params);
		setFormData(params);
	}
}
