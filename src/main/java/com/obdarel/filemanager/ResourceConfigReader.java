/*
 * Reads a boolean from the app's bool resources and lets an XML file on the device replace it.
 * getBooleanConfig resolves the resource value first, then calls findConfigValue, which
 * pull-parses that file for an element whose tag equals the type and whose name attribute equals
 * the key. When it finds one, its text replaces the resource value; otherwise the resource value
 * stands.
 */
package com.obdarel.filemanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 读取res/values/*.xml中的配置信息，plf文件中有配置时以plf为准
 */
public class ResourceConfigReader {
    public static final String DATA_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.tct/";

    /**
     * 获取boolean配置
     *
     * @param name    --xml中配置的name值
     */
    public static boolean getBooleanConfig(Context context, String name) {
        // getIdentifier gives 0 when no bool has this name, and getBoolean then throws
        // Resources.NotFoundException; both calls are outside the try, so that exception reaches
        // the caller.
        int rid = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        boolean result = context.getResources().getBoolean(rid);
        try {
            File file = new File("/custpack/plf/JrdFileManager/isdm_FileManagerRes.plf");
            // A null result keeps the resource value, and any exception from the override lookup
            // is printed and also leaves the resource value in place.
            String value = findConfigValue(file, name, "bool");
            if (value != null) {
                // parseBoolean gives true only for "true" in any letter case, so "TRUE" gives true
                // and "1" gives false.
                result = Boolean.parseBoolean(value);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the text of the first start tag matching both type and name, or null when the file
     * does not exist or nothing matches. For example, with type "bool" and name "x", an element
     * <bool name="x">true</bool> yields "true". Parse errors are swallowed inside, so the caller
     * gets whatever was read before the error.
     */
    private static String findConfigValue(File file, String name, String type)
            throws XmlPullParserException, IOException {
        String result = null;
        if (file.exists() && file != null) {
            InputStream stream = null;
            try {
                stream = new FileInputStream(file);
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(stream, "utf-8");
                int eventType = xmlPullParser.getEventType();
                boolean found = false;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;

                        case XmlPullParser.START_TAG:
                            String attrName = xmlPullParser.getAttributeValue(null, "name");
                            String tag = xmlPullParser.getName();
                            // Elements without a name attribute, or with another tag, are skipped,
                            // so a matching name under a different type is not taken.
                            if (attrName != null && type.equals(tag)) {
                                if (attrName.equals(name)) {
                                    found = true;
                                    // nextText reads up to the end tag, and found stops the
                                    // loop before next(), so parsing ends at the first match.
                                    result = xmlPullParser.nextText();
                                    break;
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;

                    }

                    // Needed because the break inside the case leaves only the switch, not the
                    // while loop.
                    if (found) {
                        break;
                    }

                    eventType = xmlPullParser.next();
                }
            } catch (Exception e) {
                // 解析出错时返回已读取到的结果
            } finally {
                // Runs on every path out of the try, including the early exit on a match and a
                // swallowed parse error.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // 忽略关闭异常
                    }
                }
            }
        }
        return result;
    }
}
