/*
 * Reads a version-check reply. After super.parse succeeds with parseType 0, it takes an optional
 * integer code and six string fields into a fresh VersionInfo. It returns true only when all six
 * strings are present.
 */
package com.fendaria.parse;

import org.json.JSONException;

public class VersionParse extends BaseParse{
	public class VersionInfo {
		public String appname;
		public String updateflag;
		public String packsize;
		public String updatetime;
		public String des;
		public String packurl;
		public VersionInfo(){
            //进行初始化
			appname = "";
			updateflag="2";
			packsize="";
			updatetime="";
			des = "";
			packurl = "";
        }
	}
	public int code;
	public VersionInfo versionInfo;
	
	public VersionParse(){		
		versionInfo = new VersionInfo();		
	}
	@Override
	public boolean parse(byte[] data) {
		boolean ok = super.parse(data);  
		boolean returnCode = false;
		if(ok && parseType == 0)
        {
    		try {
    			// Kept in its own try so a missing or non-integer code never blocks the version
    			// fields; an absent code keeps its previous value.
    			if(!jsonObject.isNull("code"))
    				code = jsonObject.getInt("code");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
    		try {	
    			// Replaced before reading, so a reply lacking des keeps appname through
    			// updatetime, leaves des and packurl at their defaults, and returns false.
    			versionInfo = new VersionInfo();
				versionInfo.appname =jsonObject.getString("appname");
	    		versionInfo.updateflag = jsonObject.getString("updateflag");
	    		versionInfo.packsize =jsonObject.getString("packsize");
	    		versionInfo.updatetime = jsonObject.getString("updatetime");
	    		versionInfo.des = jsonObject.getString("des");
	    		versionInfo.packurl = jsonObject.getString("packurl");
	    		returnCode = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
		return returnCode;
	}

}
