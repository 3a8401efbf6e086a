package com.fendaria.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析基类: parseType 0 reads the response as a JSON object; other types only need data.
 */
public class BaseParse {
    /**
     * 0 means the data must be a JSON object. Any other value accepts the data as it is.
     */
    public int parseType;
    public JSONObject jsonObject;
    public int httpResponseCode;

    public BaseParse() {
        this(0);
    }

    public BaseParse(int parseType) {
        this.parseType = parseType;
    }

    /**
     * @return false for null data, or for data that is not a JSON object when parseType is 0
     */
    public boolean parse(byte[] data) {
        if (data == null) {
            return false;
        }
        // The data is decoded as UTF-8. On failure jsonObject keeps its earlier value, which
        // starts as null.
        if (parseType == 0) {
            try {
                jsonObject = new JSONObject(new String(data, "UTF-8"));
            } catch (JSONException e) {
                return false;
            } catch (java.io.UnsupportedEncodingException e) {
                return false;
            }
        }
        // Non-zero types accept any data that is not null.
        return true;
    }
}
