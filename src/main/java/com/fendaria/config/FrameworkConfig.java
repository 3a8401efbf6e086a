/*
 * Holds string settings read from an XML resource into a map, behind one lazily created shared
 * instance; load must run before getConfigValue or getDomain return anything but null.
 */
package com.fendaria.config;

import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 框架配置: the &lt;item key="" value=""/&gt; entries of res/xml/config.xml, read once at start.
 */
public class FrameworkConfig {
    private static FrameworkConfig inst;
    private HashMap<String, String> values = new HashMap<String, String>();

    public static FrameworkConfig getInst() {
        if (inst == null) {
            inst = new FrameworkConfig();
        }
        return inst;
    }

    /**
     * 读取配置文件
     * @param parser res/xml/config.xml
     */
    public void load(XmlResourceParser parser) {
        try {
            // Walks every pull event up to END_DOCUMENT and stores only START_TAG events named
            // item, so other tags and any nesting are ignored; a repeated key keeps its last
            // value.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    values.put(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            // A parse error is logged and ends reading, and the entries stored so far are kept.
            Log.e("FrameworkConfig", "load " + e);
        } finally {
            parser.close();
        }
    }

    public String getConfigValue(String key) {
        return values.get(key);
    }

    public String getDomain() {
        return getConfigValue("domain");
    }
}
