/*
 * Reads the channel configuration reply. After the base parse succeeds, it copies optional fields
 * from the inherited JSON object, but only when parseType is 0.
 */
package com.quatenix.bysq.parse;

import com.fendaria.common.KeyValue;
import com.fendaria.parse.BaseParse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetChannelConfigParse extends BaseParse{

	public int cstatus = 0;
	
	public ArrayList<KeyValue> hfadv = new ArrayList<KeyValue>();
	
	/**
	 * These lists are appended to and never cleared, so parsing twice on one instance accumulates
	 * entries.
	 */
	public ArrayList<String> hforbit = new ArrayList<String>();
	
	public ArrayList<String> h5out = new ArrayList<String>();
	
	public String url ;
	
	@Override
	public boolean parse(byte[] data) {
		boolean result = super.parse(data);
		if(!result){
			return false;
		}
		
		try {
			switch (parseType) {
			case 0:
			{
				// Each key is optional; a missing or JSON null value leaves the field at its
				// default.
				if (jsonObject.has("cstatus") && !jsonObject.isNull("cstatus")) {
					cstatus = jsonObject.getInt("cstatus");
				}
				if(jsonObject.has("hforbit")&&!jsonObject.isNull("hforbit")){
					JSONArray array = jsonObject.getJSONArray("hforbit");
					int length = array.length();
					for(int i = 0 ; i < length; i++){
						hforbit.add(array.getString(i));
					}
				}
				
				if(jsonObject.has("h5out")&&!jsonObject.isNull("h5out")){
					JSONArray array = jsonObject.getJSONArray("h5out");
					int length = array.length();
					for(int i = 0 ; i < length ; i ++){
						h5out.add(array.getString(i));
					}
				}
				
				if(jsonObject.has("url")&&!jsonObject.isNull("url")){
					url = jsonObject.getString("url");
				}
			}
			default:
				break;
			}
		} catch (JSONException e) {
			// A malformed value stops the reading of the remaining keys, but the method still
			// returns true, so earlier fields keep what was already read.
			e.printStackTrace();
		}
		return true;
	}
}
