/*
 * Turns a parsed JSON reply into an Android Location. After super.parse succeeds with parseType 0,
 * it reads latitude, longitude and an optional accuracy from the "location" object. It also keeps
 * the full JSON text for getLocDes.
 */
package com.fendaria.parse;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLocaionParse extends BaseParse{
	public Location location;
	private String locStr = "";
	public GetLocaionParse() {
    	super(0);
	}
	
	public GetLocaionParse(int parseType) {
    	super(parseType);
    }
	
	@Override
    public boolean parse(byte[] data) {
		boolean ok = super.parse(data);
    	boolean returnCode = false;
        if(!ok){
            return false;
            
        }
        else{       
        	if (parseType == 0) {
        		try {
					
					// Saved before the lookup below, so getLocDes returns the reply even when it
					// holds no usable location; a missing "location" throws, is caught, and parse
					// returns false.
					locStr = jsonObject.toString();	
					JSONObject locationJson = jsonObject.getJSONObject("location");
					if(locationJson.has("latitude") && locationJson.has("longitude")){
						location = new Location("telephone");
						location.setLatitude(locationJson.getDouble("latitude"));
						location.setLongitude(locationJson.getDouble("longitude"));
						// A missing accuracy becomes 0, and the time is when the reply was parsed;
						// a failed parse leaves any earlier location in place.
						location.setAccuracy(locationJson.has("accuracy")?(float)locationJson.getDouble("accuracy"):0);
						location.setTime(System.currentTimeMillis());
						returnCode = true;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		
        	}
        	 
        }
        return returnCode;
	}
	
	
	public String getLocDes() {
		return locStr;
	}

}
