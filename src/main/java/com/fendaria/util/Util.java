package com.fendaria.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {
    /**
     * 由url生成缓存文件名, the same for the same url
     */
    public static String urlToFileName(String url) {
        // The name is the 32-digit MD5 hex of the url, so equal urls share one cache file.
        return MD5Util.getMD5String(url);
    }

    /**
     * @return the manifest's versionName, or "" when the package is not found
     */
    public static String getVersionCodeName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands in for a version that cannot be found.
            return "";
        }
    }
}
