package com.youku.layout.engine;

import android.content.Context;
import android.util.Xml;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Builds views from a layout description: an Android layout XML file, read as text, whose
 * attributes are applied through YKLayoutObject. A layout whose file does not exist (a bare name
 * such as "discover_banner", or a path to a missing file) is the app's compiled layout of that
 * name.
 */
public class YKLayoutInflater {
    private final Context mContext;

    public YKLayoutInflater(Context context) {
        mContext = context;
        YKResource.init(context);
    }

    public static YKLayoutInflater from(Context context) {
        return new YKLayoutInflater(context);
    }

    public View inflate(String layout, ViewGroup root) {
        return inflate(layout, root, root != null);
    }

    /** Returns root when the layout was attached to it, else the layout's top view. */
    public View inflate(String layout, ViewGroup root, boolean attachToRoot) {
        File file = new File(layout);
        if (!file.isFile()) {
            String name = file.getName();
            if (name.endsWith(".xml")) {
                name = name.substring(0, name.length() - ".xml".length());
            }
            return LayoutInflater.from(mContext).inflate(
                    YKResource.getResourceId("@layout/" + name), root, attachToRoot);
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            return inflate(parser, root, attachToRoot);
        } catch (InflateException e) {
            throw e;
        } catch (Exception e) {
            throw new InflateException(layout + ": " + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    private View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot)
            throws Exception {
        View top = null;
        // the open elements, innermost last
        ArrayList<View> open = new ArrayList<View>();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG) {
                open.remove(open.size() - 1);
                continue;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            ViewGroup parent = open.isEmpty() ? root : (ViewGroup) open.get(open.size() - 1);
            View view = createView(parser.getName());
            ViewGroup.LayoutParams params = parent == null ? null : defaultParams(parent);
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String key = parser.getAttributeName(i);
                key = key.substring(key.indexOf(':') + 1);
                applyAttribute(view, params, key, parser.getAttributeValue(i));
            }
            if (!open.isEmpty()) {
                parent.addView(view, params);
            } else {
                top = view;
                if (params != null && attachToRoot) {
                    root.addView(view, params);
                } else if (params != null) {
                    view.setLayoutParams(params);
                }
            }
            open.add(view);
        }
        return attachToRoot && root != null ? root : top;
    }

    private static void applyAttribute(View view, ViewGroup.LayoutParams params, String key,
            String value) {
        try {
            if (YKLayoutObject.isViewMethod(key)) {
                YKLayoutObject.invokeViewMethod(view, key, value);
            } else if (YKLayoutObject.isViewField(key)) {
                YKLayoutObject.setViewFieldValue(view, key, value);
            } else if (YKLayoutObject.isParamsMethod(key)) {
                YKLayoutObject.invokeParamsMethod(params, key, value);
            } else if (YKLayoutObject.isParamsField(key)) {
                YKLayoutObject.setParamsFieldValue(params, key, value);
            }
        } catch (RuntimeException e) {
            // a value that does not fit its field is skipped, as bad values of setters are
            e.printStackTrace();
        }
    }

    /** "TextView" is android.widget.TextView, "View" android.view.View; others are full names. */
    private View createView(String tag) throws Exception {
        Class<?> clazz;
        if (tag.indexOf('.') >= 0) {
            clazz = Class.forName(tag);
        } else {
            try {
                clazz = Class.forName("android.widget." + tag);
            } catch (ClassNotFoundException e) {
                clazz = Class.forName("android.view." + tag);
            }
        }
        try {
            return (View) clazz.getConstructor(Context.class).newInstance(mContext);
        } catch (NoSuchMethodException e) {
            Constructor<?> c = clazz.getConstructor(Context.class, android.util.AttributeSet.class);
            return (View) c.newInstance(mContext, null);
        }
    }

    /** The parent's own default LayoutParams (a protected method, so called by reflection). */
    private static ViewGroup.LayoutParams defaultParams(ViewGroup parent) throws Exception {
        java.lang.reflect.Method m = YKLayoutObject.getDeclaredMethod(parent,
                "generateDefaultLayoutParams", new Class<?>[0]);
        m.setAccessible(true);
        return (ViewGroup.LayoutParams) m.invoke(parent);
    }
}
