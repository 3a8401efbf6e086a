/*
 * Splash screen that asks for the channel configuration at start-up, sending the channel name from
 * manifest meta-data and the app version. The request answers through uiCallBack. When the answer
 * is a GetChannelConfigBusi, its parsed result is stored on the application, and after a delay
 * MainActivity is opened and this screen finishes. Navigation happens only inside that callback.
 */
package com.quatenix.bysq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.fendaria.business.BaseBusi;
import com.fendaria.myinterface.UiCallBack;
import com.fendaria.util.Util;
import com.quatenix.bysq.busi.GetChannelConfigBusi;
import com.quatenix.bysq.parse.GetChannelConfigParse;

public class SplashScreenActivity extends Activity implements UiCallBack {
	MainApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// The cast requires the manifest's application class to be MainApplication, or it throws
		// ClassCastException.
		app = (MainApplication) getApplicationContext();
		GetChannelConfigBusi channelConfigBusi = new GetChannelConfigBusi(this);
		channelConfigBusi.channel = getChannel(this);
		channelConfigBusi.version = Util.getVersionCodeName(this);
		channelConfigBusi.iExecute();

	}

	@Override
	public void uiCallBack(BaseBusi obj) {
		if (obj instanceof GetChannelConfigBusi) {
			GetChannelConfigParse gccp = (GetChannelConfigParse) obj
					.getBaseStruct();
			app.setChannelConfig(gccp);

			// new Handler() binds to the calling thread's Looper, so this callback must run on a
			// thread that has one, normally the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					openMainActivity();
					// Finishing removes the splash from the back stack, so Back from MainActivity
					// does not return here.
					SplashScreenActivity.this.finish();
				}
			}, 2000); // 延迟2S执行

		}
	}

	private void openMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
	}

	public static String getChannel(Context context) {
		// This default is returned only when the package lookup throws NameNotFoundException.
		String meta_data = "text";
		try {
			// 获取指定包名的ApplicationInfo资源
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// 根据ApplicationInfo的metaData获取对应meta_name的value值
			meta_data = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return meta_data;// 返回渠道名字
	}
}
