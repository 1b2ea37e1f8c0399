/*
 * Converts the attribute strings of a layout description into the typed values their setters or
 * fields take, and resolves resource references by reflection on the nested classes of the app's R
 * or android.R. getValue dispatches on an EValueType and hands dimensions to getDimen, gravity
 * flags to getGravity and every "@type/name" reference to getResourceId. The Resources captured by
 * init are shared static state, read for strings, colors, drawables and dimension references, so
 * init must run before those values are asked for; only literal dimensions have a fallback.
 */
package com.youku.layout.engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.youku.pgc.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the attribute strings of a layout description into values, and "@type/name" strings
 * (also "@+id/name" and "@android:type/name") into resource ids through the app's R.
 */
public class YKResource {

    /** How an attribute string is read; see getValue. */
    public enum EValueType {
        ID, DIMEN, INTEGER, FLOAT, BOOL, BOOLEAN, STRING, COLOR, DRAWABLE, GRAVITY, VISIBILITY,
        ELLIPSIZE, SCALE_TYPE, DESCENDANT_FOCUS_ABILITY, ORIENTATION
    }

    /**
     * Group 1 is the number and group 2 the optional unit; "12" and "12 px" both match with pixels
     * assumed, while "1.2.3" also matches but later fails in parseFloat.
     */
    private static final Pattern DIMEN = Pattern.compile("(-?[0-9.]+)\\s*(px|dp|dip|sp|pt|in|mm)?");

    private static Resources sResources;

    /** Resources that "@type/name" values are read from; YKLayoutInflater sets them. */
    static void init(Context context) {
        sResources = context.getResources();
    }

    /** The id R gives "@type/name", or 0 when R has no such entry. */
    public static int getResourceId(String value) {
        // Anything not shaped like "@type/name" maps to 0, the same result as a reference R lacks,
        // so callers cannot tell the two apart.
        if (value == null || !value.startsWith("@") || value.indexOf('/') < 0) {
            return 0;
        }
        // Strips "@" or "@+", so "@+id/title" becomes "id/title" and "@android:color/white"
        // becomes "android:color/white".
        String ref = value.substring(value.startsWith("@+") ? 2 : 1);
        String rClass = R.class.getName();
        if (ref.startsWith("android:")) {
            ref = ref.substring("android:".length());
            rClass = android.R.class.getName();
        }
        // The text before the first slash names the nested class and the rest names the field:
        // "id/title" reads the static int field title of R$id.
        int slash = ref.indexOf('/');
        try {
            return Class.forName(rClass + "$" + ref.substring(0, slash))
                    .getField(ref.substring(slash + 1)).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The value of v as the setter or field of type needs it: Integer for ID, DIMEN (pixels; -1 and
     * -2 for match_parent and wrap_content), INTEGER, COLOR, GRAVITY, VISIBILITY, ORIENTATION,
     * DESCENDANT_FOCUS_ABILITY and BOOL (RelativeLayout.TRUE or 0, for addRule); Float, Boolean,
     * CharSequence, Drawable (null for "@null"), TextUtils.TruncateAt (null for "none") and
     * ImageView.ScaleType for the others.
     */
    public static Object getValue(EValueType type, String v) {
        if (type == EValueType.STRING) {
            // Checked before the trim below, so plain text keeps its leading and trailing spaces.
            return v.startsWith("@string/") ? sResources.getString(getResourceId(v)) : v;
        }
        v = v.trim();
        switch (type) {
        case ID:
            return getResourceId(v);
        case DIMEN:
            return getDimen(v);
        case INTEGER:
            return Integer.valueOf(v);
        case FLOAT:
            return Float.valueOf(v);
        case BOOL:
            // Boolean.parseBoolean ignores case, so "True" gives RelativeLayout.TRUE; any other
            // text gives 0.
            return Boolean.parseBoolean(v) ? RelativeLayout.TRUE : 0;
        case BOOLEAN:
            return Boolean.valueOf(v);
        case COLOR:
            return v.startsWith("@") ? sResources.getColor(getResourceId(v)) : Color.parseColor(v);
        case DRAWABLE:
            if ("@null".equals(v)) {
                return null;
            }
            return v.startsWith("@") ? sResources.getDrawable(getResourceId(v))
                    : new ColorDrawable(Color.parseColor(v));
        case GRAVITY:
            return getGravity(v);
        case VISIBILITY:
            return "gone".equals(v) ? View.GONE : "invisible".equals(v) ? View.INVISIBLE : View.VISIBLE;
        case ELLIPSIZE:
            // Other values are upper-cased for TruncateAt.valueOf, so "end" gives END and an
            // unknown name throws IllegalArgumentException.
            return "none".equals(v) ? null : TextUtils.TruncateAt.valueOf(v.toUpperCase());
        case SCALE_TYPE:
            // fitXY, centerCrop ... are the enum names without their underscores.
            for (ImageView.ScaleType scaleType : ImageView.ScaleType.values()) {
                // CENTER_CROP becomes "CENTERCROP", which equalsIgnoreCase matches against
                // "centerCrop"; a name that matches no constant falls through to FIT_CENTER.
                if (scaleType.name().replace("_", "").equalsIgnoreCase(v)) {
                    return scaleType;
                }
            }
            return ImageView.ScaleType.FIT_CENTER;
        case DESCENDANT_FOCUS_ABILITY:
            return "blocksDescendants".equals(v) ? ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    : "afterDescendants".equals(v) ? ViewGroup.FOCUS_AFTER_DESCENDANTS
                    : ViewGroup.FOCUS_BEFORE_DESCENDANTS;
        case ORIENTATION:
            return "vertical".equals(v) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
        default:
            return null;
        }
    }

    private static int getDimen(String v) {
        if ("match_parent".equals(v) || "fill_parent".equals(v)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if ("wrap_content".equals(v)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (v.startsWith("@")) {
            return sResources.getDimensionPixelSize(getResourceId(v));
        }
        Matcher m = DIMEN.matcher(v);
        if (!m.matches()) {
            throw new NumberFormatException("not a dimension: " + v);
        }
        // A bare number counts as pixels; "dp" and "dip" both reach the last branch,
        // density-independent pixels.
        String unit = m.group(2) == null ? "px" : m.group(2);
        int u = "px".equals(unit) ? TypedValue.COMPLEX_UNIT_PX
                : "sp".equals(unit) ? TypedValue.COMPLEX_UNIT_SP
                : "pt".equals(unit) ? TypedValue.COMPLEX_UNIT_PT
                : "in".equals(unit) ? TypedValue.COMPLEX_UNIT_IN
                : "mm".equals(unit) ? TypedValue.COMPLEX_UNIT_MM
                : TypedValue.COMPLEX_UNIT_DIP;
        // Falls back to the system Resources before init has run, so literal sizes still convert
        // with the device's display metrics.
        Resources res = sResources != null ? sResources : Resources.getSystem();
        // For example "8dp" at a density of 2 gives 16.0, rounded to 16; "1.5px" rounds to 2.
        return Math.round(TypedValue.applyDimension(u, Float.parseFloat(m.group(1)),
                res.getDisplayMetrics()));
    }

    private static int getGravity(String v) {
        int gravity = 0;
        // Splits "center_vertical|left" on the pipe and ORs each flag; names that match nothing
        // add 0, so "left|bogus" equals "left".
        for (String name : v.split("\\|")) {
            name = name.trim();
            gravity |= "top".equals(name) ? Gravity.TOP
                    : "bottom".equals(name) ? Gravity.BOTTOM
                    : "left".equals(name) ? Gravity.LEFT
                    : "right".equals(name) ? Gravity.RIGHT
                    : "start".equals(name) ? Gravity.START
                    : "end".equals(name) ? Gravity.END
                    : "center_vertical".equals(name) ? Gravity.CENTER_VERTICAL
                    : "center_horizontal".equals(name) ? Gravity.CENTER_HORIZONTAL
                    : "center".equals(name) ? Gravity.CENTER
                    : "fill_vertical".equals(name) ? Gravity.FILL_VERTICAL
                    : "fill_horizontal".equals(name) ? Gravity.FILL_HORIZONTAL
                    : "fill".equals(name) ? Gravity.FILL
                    : 0;
        }
        return gravity;
    }
}
