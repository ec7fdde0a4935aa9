/*
 * Reads an update description from an XML stream with a pull parser into an UpdataInfo. It walks
 * every event and fills a field at each version, url or description start tag.
 */
package com.ixmelia.doting.utils;

import android.util.Xml;

import com.ixmelia.doting.bean.UpdataInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 解析更新描述：&lt;info&gt;&lt;version/&gt;&lt;url/&gt;&lt;description/&gt;&lt;/info&gt;
 */
public class UpdataInfoParser {

    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        UpdataInfo info = new UpdataInfo();
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            // Only start tags matter. nextText moves the parser to the matching end tag, so next()
            // resumes after that element.
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            if ("version".equals(parser.getName())) {
                info.setVersion(parser.nextText());
            } else if ("url".equals(parser.getName())) {
                info.setUrl(parser.nextText());
            } else if ("description".equals(parser.getName())) {
                info.setDescription(parser.nextText());
            }
        }
        // A missing element leaves its field unset, and a repeated element keeps its last value.
        return info;
    }
}
