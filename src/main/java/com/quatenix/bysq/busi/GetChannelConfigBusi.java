/*
 * Requests channel configuration from getchanneldata.php with signed channel and version form
 * fields, and hands the reply to GetChannelConfigParse.
 */
package com.quatenix.bysq.busi;

import com.fendaria.business.BaseBusi;
import com.fendaria.myinterface.UiCallBack;
import com.quatenix.bysq.parse.GetChannelConfigParse;
import com.quatenix.bysq.util.Util;

import java.util.HashMap;

public class GetChannelConfigBusi extends BaseBusi{
	
	/**
	 * Both fields default to "1" and are sent as they are unless the caller changes them before
	 * the request is prepared.
	 */
	public String version = "1";
	public String channel = "1";
	public GetChannelConfigBusi(UiCallBack bCallBack) {
		super(bCallBack, GetChannelConfigParse.class);
	}

	@Override
	protected void prepare() {
		reqParam = "getchanneldata.php";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("channel", channel+"");
		params.put("version", version+"");
		Util.checkSignH5(params);
		setFormData(params);
	}
}
