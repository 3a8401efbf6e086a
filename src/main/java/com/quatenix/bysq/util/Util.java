/*
 * Static helpers for the app: opening a URL in a browser, reading the channel from manifest
 * metadata, signing request parameters, and moving a file into private storage. Others query the
 * download provider, installed packages, a shared data file and a device identifier. The request
 * classes call checkSignH5 before setting form data, and the download code calls moveFile_FilesDir
 * before building a FileProvider URI.
 */
package com.quatenix.bysq.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.fendaria.util.MD5Util;
import com.fendaria.zmfile.ZMFile;
import com.fendaria.zmfile.ZMFilePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Util {
	
	public static void openBrowerer(Context context,String url)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		PackageManager packageManager =  context.getPackageManager();
		Uri uri = Uri.parse(url);
		// Setting the type to text/html lets the query find activities that view web pages.
		browserIntent.setDataAndType(uri, "text/html"); 
		List<ResolveInfo> list = packageManager.queryIntentActivities(
				browserIntent, 0);
		for (ResolveInfo resolveInfo : list) {
			// Only the first handler whose activity class name contains "BrowserActivity" gets an
			// explicit intent. If none matches, the implicit text/html intent is started and the
			// system picks a handler.
			if (!resolveInfo.activityInfo.name.contains("BrowserActivity")) {
				continue;
			}
			browserIntent = packageManager
					.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
			ComponentName comp = new ComponentName(
					resolveInfo.activityInfo.packageName,
					resolveInfo.activityInfo.name);
			browserIntent.setAction(Intent.ACTION_VIEW);
			browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			browserIntent.setComponent(comp);
			browserIntent.setData(uri);
			break;
		} 
		try {
			context.startActivity(browserIntent);
		}catch (ActivityNotFoundException e) {
			Toast.makeText(context, "无相关程序打开...",Toast.LENGTH_LONG).show();
		}
		
	}
	
	public static String getChannel(Context ctx){
		// This value is returned only when the package lookup throws; a missing UMENG_CHANNEL key
		// gives null, since Bundle.getString returns null.
		String meta_data = "text";
		try {
			ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			meta_data = appInfo.metaData
					.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return meta_data;
	}
	
	public static void checkSignH5(HashMap<String, String> hashmap) {
		if (hashmap != null) {
			// The token is the current time in milliseconds followed by a random number from 0 to
			// 9999, with no padding. For example, 123456 and 42 give "12345642". data is the MD5
			// of the token joined with the fixed key.
			String token = System.currentTimeMillis() + ""
					+ new Random().nextInt(10000);
			String data = "token=" + token + "&key=YOUR_SIGN_KEY";
			hashmap.put("token", token);
			hashmap.put("data", MD5Util.getMD5String(data));
		}
	}
	
	/**
	 * inputPath must end with a separator because it is joined directly to inputFile. The copy
	 * goes to the app's files directory under the same name and replaces any existing file. The
	 * source is deleted only after the copy completes, and any exception returns false.
	 */
	public static boolean moveFile_FilesDir(Context context,String inputPath,String inputFile) {
		try {
			InputStream in = new FileInputStream(inputPath+inputFile);
			OutputStream out = context.openFileOutput(inputFile,Context.MODE_PRIVATE);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
			new File(inputPath+inputFile).delete();
			return true;
		} catch (FileNotFoundException fnfe1) {
			// 文件未找到
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 查看下载管理器是否有效
	 */
	public static boolean isDownloadManagerAvailable(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			int state = pm.getApplicationEnabledSetting("com.android.providers.downloads");
			// Enabled and default states both count as available; an exception, such as when the
			// package is not found, returns false.
			if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
					state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED &&
					state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
				return true;
			}
		}catch (Exception e) {
			return false;
		}
		return false;
	}
	
	
	public static boolean isAppInstalled(Context context, String packageName) {  
        final PackageManager packageManager = context.getPackageManager(); // 获取packagemanager  
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息  
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名  
        // 从pinfo中将包名字逐一取出，压入pName list中  
        if (pinfo != null) {  
            for (int i = 0; i < pinfo.size(); i++) {  
                String pn = pinfo.get(i).packageName;  
                pName.add(pn);  
            }  
        }  
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE  
    } 
	
	public static File getShareFile(){
		ZMFilePath path = new ZMFilePath();
		path.pushPathNode("data");
		path.addFileName("share.dat");
		// Returns the file only when it already exists; otherwise returns null.
		if (ZMFile.fileExist(path.toString())) {
			return new File(path.toString());
		} else {
			return null;
		}
	}
	
	public static String getImei(Context context) {
		TelephonyManager tlm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tlm.getDeviceId();
		// Identifiers are tried in order (device id, SIM serial, subscriber id), and the first
		// with at least two characters wins. Otherwise the Wi-Fi MAC address is returned, or the
		// last telephony value when Wi-Fi info is unavailable.
		if (deviceId != null && deviceId.length() >= 2) {
			return deviceId;
		}
		deviceId = tlm.getSimSerialNumber();
		if (deviceId != null && deviceId.length() >= 2) {
			return deviceId;
		}
		deviceId = tlm.getSubscriberId();
		if (deviceId != null && deviceId.length() >= 2) {
			return deviceId;
		}

		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null && wifi.getConnectionInfo() != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				deviceId = info.getMacAddress();
			}
		}
		return deviceId;
	}
}
