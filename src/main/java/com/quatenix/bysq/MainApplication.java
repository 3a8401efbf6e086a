/*
 * Reads the framework XML config once when the process starts, before any activity runs, and holds
 * the channel config that is set through setChannelConfig and read by MainActivity.
 */
package com.quatenix.bysq;

import android.app.Application;

import com.fendaria.config.FrameworkConfig;
import com.quatenix.bysq.parse.GetChannelConfigParse;

public class MainApplication extends Application {
	private GetChannelConfigParse channelConfig;

	@Override
	public void onCreate() {
		super.onCreate();
		FrameworkConfig.getInst().load(getResources().getXml(R.xml.config));
	}

	public void setChannelConfig(GetChannelConfigParse channelConfig) {
		this.channelConfig = channelConfig;
	}

	public GetChannelConfigParse getChannelConfig() {
		return channelConfig;
	}
}
