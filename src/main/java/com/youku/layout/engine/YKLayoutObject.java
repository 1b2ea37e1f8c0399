/*
 * Applies string attribute values to Android views and their layout params by looking up each
 * attribute key in static tables and reaching the matching field or setter through reflection.
 * Each table entry records which field or method to use, the exact parameter classes used to find
 * it, and how to convert the raw string through YKResource.getValue. A caller routes a key with
 * one of the is*() checks and then calls the matching set*Value or invoke*Method. Those calls
 * resolve the member up the target's class chain, build the argument array (descriptor subclasses
 * can read the target's current state), and then set or invoke. The tables are filled once in the
 * static initializer and shared by every call.
 */
package com.youku.layout.engine;

import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Every member is static, so the tables and helpers act as one shared registry. The key sets do
 * not overlap: the params maps use keys starting with "layout_" and the view maps do not.
 */
public class YKLayoutObject {
    /**
     * Maps an attribute key to a public field on a layout params object, together with the
     * conversion type for the string value.
     */
    static final HashMap<String, Field> mParamsFieldMap = new HashMap<String, Field>();
    /**
     * Maps an attribute key to a setter on a layout params object, such as setMargins or
     * RelativeLayout addRule.
     */
    static final HashMap<String, Method> mParamsMethodMap = new HashMap<String, Method>();
    /**
     * The static block puts no entries here, so for the keys it registers isViewField returns
     * false.
     */
    static final HashMap<String, Field> mViewFieldMap;
    /**
     * One flat namespace covering View, TextView, ImageView, ViewGroup, LinearLayout, FrameLayout
     * and CompoundButton setters. If a key names a setter that the target's class lacks, the
     * lookup returns null and the key is ignored for that target.
     */
    static final HashMap<String, Method> mViewMethodMap;

    static {
        // Params Fields
        mParamsFieldMap.put("layout_width",
                new Field("width", YKResource.EValueType.DIMEN));
        mParamsFieldMap.put("layout_height",
                new Field("height", YKResource.EValueType.DIMEN));

        // gravity and weight are declared only on params subclasses such as
        // LinearLayout.LayoutParams, not on ViewGroup.LayoutParams. For other params types
        // getDeclaredField finds nothing, and setFieldValue does nothing.
        mParamsFieldMap.put("layout_gravity",
                new Field("gravity", YKResource.EValueType.GRAVITY));
        mParamsFieldMap.put("layout_weight",
                new Field("weight", YKResource.EValueType.FLOAT));
        // Padding, Margin Methods
        mParamsMethodMap.put("layout_marginLeft",
                new PaddingMarginMethod("setMargins",
                                        PaddingMarginMethod.PM_LEFT));
        // Every margin key targets setMargins(int,int,int,int). PaddingMarginMethod fills the
        // three sides it does not change from the params' current margins, so setting one side
        // leaves the others as they were.
        mParamsMethodMap.put("layout_marginRight",
                new PaddingMarginMethod("setMargins",
                                        PaddingMarginMethod.PM_RIGHT));
        mParamsMethodMap.put("layout_marginBottom",
                new PaddingMarginMethod("setMargins",
                                        PaddingMarginMethod.PM_BOTTOM));
        mParamsMethodMap.put("layout_marginTop",
                new PaddingMarginMethod("setMargins",
                                        PaddingMarginMethod.PM_TOP));
        mParamsMethodMap.put("layout_marginStart",
                new PaddingMarginMethod("setMargins",
                                        PaddingMarginMethod.PM_START));
        mParamsMethodMap.put("layout_marginEnd",
                new PaddingMarginMethod("setMargins",
                                        PaddingMarginMethod.PM_END));
        // Index PM falls to the default branch of getValues, which writes the converted value into
        // all four sides.
        mParamsMethodMap.put("layout_margin",
                new PaddingMarginMethod("setMargins",
                                        PaddingMarginMethod.PM));
        
        // Layout RelativeLayout
        mParamsMethodMap.put("layout_below",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.ID,
                        RelativeLayout.BELOW));
        // Each relative rule calls addRule(int verb, int value). The verb is the RelativeLayout
        // constant fixed here, and the value comes from the string. Only
        // RelativeLayout.LayoutParams declares that method, so on other params the lookup returns
        // null and the key has no effect.
        mParamsMethodMap.put("layout_above",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.ID,
                        RelativeLayout.ABOVE));
        mParamsMethodMap.put("layout_toLeftOf",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.ID,
                        RelativeLayout.LEFT_OF));
        mParamsMethodMap.put("layout_toRightOf",
        		new Int2Method("addRule", new Class[]{Integer.TYPE,
        		        Integer.TYPE}, YKResource.EValueType.ID,
						RelativeLayout.RIGHT_OF));
        mParamsMethodMap.put("layout_toStartOf",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.ID,
                        RelativeLayout.START_OF));
        mParamsMethodMap.put("layout_toEndOf",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.ID,
                        RelativeLayout.END_OF));
        // Parent and center rules convert with BOOL rather than BOOLEAN. The result is passed as
        // addRule's int second argument, so reflection must be able to unbox it to int. Otherwise
        // invoke throws and invokeMethod prints and swallows the error.
        mParamsMethodMap.put("layout_centerInParent",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.BOOL,
                        RelativeLayout.CENTER_IN_PARENT));
        mParamsMethodMap.put("layout_centerHorizontal",
        		new Int2Method("addRule", new Class[]{Integer.TYPE,
        		        Integer.TYPE}, YKResource.EValueType.BOOL,
						RelativeLayout.CENTER_HORIZONTAL));
        mParamsMethodMap.put("layout_centerVertical",
        		new Int2Method("addRule", new Class[]{Integer.TYPE,
        		        Integer.TYPE}, YKResource.EValueType.BOOL,
						RelativeLayout.CENTER_VERTICAL));
        mParamsMethodMap.put("layout_alignLeft",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.ID,
                        RelativeLayout.ALIGN_LEFT));
        mParamsMethodMap.put("layout_alignRight",
        		new Int2Method("addRule", new Class[]{Integer.TYPE,
        		        Integer.TYPE}, YKResource.EValueType.ID,
						RelativeLayout.ALIGN_RIGHT));
        mParamsMethodMap.put("layout_alignBottom",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.ID,
                        RelativeLayout.ALIGN_BOTTOM));
        mParamsMethodMap.put("layout_alignTop",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.ID,
                        RelativeLayout.ALIGN_TOP));
        mParamsMethodMap.put("layout_alignStart",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.ID,
                        RelativeLayout.ALIGN_START));
        mParamsMethodMap.put("layout_alignEnd",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.ID,
                        RelativeLayout.ALIGN_END));
        mParamsMethodMap.put("layout_alignBaseline",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.ID,
                        RelativeLayout.ALIGN_BASELINE));
        mParamsMethodMap.put("layout_alignParentLeft",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.BOOL,
                        RelativeLayout.ALIGN_PARENT_LEFT));
        mParamsMethodMap.put("layout_alignParentRight",
        		new Int2Method("addRule", new Class[]{Integer.TYPE,
        		        Integer.TYPE}, YKResource.EValueType.BOOL,
						RelativeLayout.ALIGN_PARENT_RIGHT));
        mParamsMethodMap.put("layout_alignParentBottom",
        		new Int2Method("addRule", new Class[]{Integer.TYPE,
        		        Integer.TYPE}, YKResource.EValueType.BOOL,
						RelativeLayout.ALIGN_PARENT_BOTTOM));
        mParamsMethodMap.put("layout_alignParentTop",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.BOOL,
                        RelativeLayout.ALIGN_PARENT_TOP));
        mParamsMethodMap.put("layout_alignParentStart",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.BOOL,
                        RelativeLayout.ALIGN_PARENT_START));
        mParamsMethodMap.put("layout_alignParentEnd",
                new Int2Method("addRule", new Class[]{Integer.TYPE,
                        Integer.TYPE}, YKResource.EValueType.BOOL,
                        RelativeLayout.ALIGN_PARENT_END));
        
        // View Fields Map
        mViewFieldMap = new HashMap<String, Field>();
        // View Method Map
        mViewMethodMap = new HashMap<String, Method>();
        // ID conversion must yield an int-compatible value, because the lookup asks for
        // setId(int).
        mViewMethodMap.put("id",
                new Method("setId", Integer.TYPE, YKResource.EValueType.ID));
        mViewMethodMap.put("alpha",
                new Method("setAlpha", Float.TYPE, YKResource.EValueType.FLOAT));
        // Parameter classes must equal the declared types exactly, because Class.getDeclaredMethod
        // matches exactly, not by assignability. Drawable.class is what finds
        // setBackgroundDrawable(Drawable).
        mViewMethodMap
        		.put("background",
        		        new Method("setBackgroundDrawable", Drawable.class,
        		                YKResource.EValueType.DRAWABLE));
        mViewMethodMap.put("clickable", new Method("setClickable",
                Boolean.TYPE, YKResource.EValueType.BOOLEAN));
        mViewMethodMap.put("focusable", new Method("setFocusable",
                Boolean.TYPE, YKResource.EValueType.BOOLEAN));
        mViewMethodMap
                .put("focusableInTouchMode",
                        new Method("setFocusableInTouchMode", Boolean.TYPE,
                                YKResource.EValueType.BOOLEAN));
        mViewMethodMap.put("longClickable",
                new Method("setLongClickable", Boolean.TYPE,
                        YKResource.EValueType.BOOLEAN));
        mViewMethodMap.put("minHeight", new Method("setMinimumHeight",
                Integer.TYPE, YKResource.EValueType.DIMEN));
        mViewMethodMap.put("minWidth", new Method("setMinimumWidth",
                Integer.TYPE, YKResource.EValueType.DIMEN));
        // VISIBILITY conversion is expected to produce the int constant that setVisibility takes.
        mViewMethodMap.put("visibility",
                new Method("setVisibility", Integer.TYPE,
                        YKResource.EValueType.VISIBILITY));
        mViewMethodMap
                .put("enable", new Method("setEnabled", Boolean.TYPE,
                        YKResource.EValueType.BOOLEAN));
        // Uses CharSequence.class because that is the declared parameter type of
        // setContentDescription. String.class would not be found.
        mViewMethodMap.put("contentDescription",
                new Method("setContentDescription", CharSequence.class,
                        YKResource.EValueType.STRING));
        // Padding Method
        mViewMethodMap.put("paddingLeft",
                new PaddingMarginMethod("setPadding",
                                        PaddingMarginMethod.PM_LEFT));
        // Padding keys reuse the margin descriptor with setPadding. getValues reads the current
        // padding through the View getters, so one side changes and the other three are preserved.
        mViewMethodMap.put("paddingRight",
                new PaddingMarginMethod("setPadding",
                                        PaddingMarginMethod.PM_RIGHT));
        mViewMethodMap.put("paddingBottom",
                new PaddingMarginMethod("setPadding",
                                        PaddingMarginMethod.PM_BOTTOM));
        mViewMethodMap.put("paddingTop",
                new PaddingMarginMethod("setPadding",
                                        PaddingMarginMethod.PM_TOP));
        mViewMethodMap.put("paddingStart",
                new PaddingMarginMethod("setPadding",
                                        PaddingMarginMethod.PM_START));
        mViewMethodMap.put("paddingEnd",
                new PaddingMarginMethod("setPadding",
                                        PaddingMarginMethod.PM_END));
        // Sets all four paddings to the one converted value.
        mViewMethodMap.put("padding",
                new PaddingMarginMethod("setPadding", PaddingMarginMethod.PM));
        
        // TextView Method Map
        mViewMethodMap.put("text",
                new Method("setText", CharSequence.class,
                        YKResource.EValueType.STRING));
        // Integer.TYPE selects setTextColor(int) rather than the ColorStateList overload.
        mViewMethodMap.put("textColor",
                new Method("setTextColor", Integer.TYPE,                  
                        YKResource.EValueType.COLOR));
        // Int2Method calls setTextSize(int unit, float size) with the unit fixed at 0, which is
        // TypedValue.COMPLEX_UNIT_PX. The converted DIMEN value is therefore taken as pixels; for
        // example "12" would become setTextSize(0, 12).
        mViewMethodMap.put("textSize",
                new Int2Method("setTextSize", new Class[]{Integer.TYPE,
                        Float.TYPE}, YKResource.EValueType.DIMEN, 0));
        // ELLIPSIZE conversion must produce a TextUtils.TruncateAt value to match the declared
        // parameter.
        mViewMethodMap.put("ellipsize",
                new Method("setEllipsize", TextUtils.TruncateAt.class,
                        YKResource.EValueType.ELLIPSIZE));
        mViewMethodMap.put("gravity",
                new Method("setGravity", Integer.TYPE,
                        YKResource.EValueType.GRAVITY));
        mViewMethodMap.put("hint",
                new Method("setHint", CharSequence.class,
                        YKResource.EValueType.STRING));
        mViewMethodMap.put("textColorHint",
                new Method("setTextColorHint", Integer.TYPE,
                        YKResource.EValueType.COLOR));
        // lines, maxLines and minLines take the converted value as a plain int, with no dimension
        // conversion.
        mViewMethodMap.put("lines",
                new Method("setLines", Integer.TYPE,
                        YKResource.EValueType.INTEGER));
        
        mViewMethodMap.put("linksClickable",
                new Method("setLinksClickable", Boolean.TYPE,
                        YKResource.EValueType.BOOLEAN));
        mViewMethodMap.put("maxLines",
                new Method("setMaxLines", Integer.TYPE,
                        YKResource.EValueType.INTEGER));
        mViewMethodMap.put("minLines",
                new Method("setMinLines", Integer.TYPE,
                        YKResource.EValueType.INTEGER));
        // TextView has no length setter, so maxLength is expressed as setFilters with a single
        // LengthFilter. Because setFilters replaces the view's whole filter array, any filters set
        // earlier are dropped.
        mViewMethodMap.put("maxLength",
                new Method("setFilters", InputFilter[].class,
                        YKResource.EValueType.INTEGER) {
                    // The outer Object[] is the argument list and the inner InputFilter[] is its
                    // one argument. For example "20" becomes {{LengthFilter(20)}}. If the
                    // converted value is not a Number, the cast throws and invokeMethod catches
                    // the exception.
                    @Override
                    Object[] getValues(Object o, java.lang.reflect.Method m, String v) {
                        return new Object[] {new InputFilter[] {new InputFilter.LengthFilter(
                                ((Number) YKResource.getValue(types[0], v)).intValue())}};
                    }
                });
        
        // maxHeight and maxWidth resolve to ImageView setters (TextView also declares them), both
        // taking int pixels from DIMEN.
        mViewMethodMap.put("maxHeight",
                new Method("setMaxHeight", Integer.TYPE,
                        YKResource.EValueType.DIMEN));
        mViewMethodMap.put("maxWidth",
                new Method("setMaxWidth", Integer.TYPE,
                        YKResource.EValueType.DIMEN));
        mViewMethodMap.put("singleLine",
                new Method("setSingleLine", Boolean.TYPE,
                        YKResource.EValueType.BOOLEAN));           
        
        // ImageView Method Map
        mViewMethodMap.put("baseline",
                new Method("setBaseline", Integer.TYPE,
                        YKResource.EValueType.DIMEN));
        // Boolean.TYPE targets the primitive-boolean signature, so the BOOLEAN conversion result
        // must unbox to boolean.
        mViewMethodMap.put("baselineAlignBottom",
                new Method("setBaselineAlignBottom", Boolean.TYPE,
                        YKResource.EValueType.BOOLEAN));
        mViewMethodMap.put("cropToPadding",
                new Method("setCropToPadding", Boolean.TYPE,
                        YKResource.EValueType.BOOLEAN));
        // SCALE_TYPE conversion must produce an ImageView.ScaleType enum constant.
        mViewMethodMap.put("scaleType",
                new Method("setScaleType", ImageView.ScaleType.class,
                        YKResource.EValueType.SCALE_TYPE));
        // src uses setImageDrawable, so the DRAWABLE conversion must give a Drawable rather than a
        // resource id.
        mViewMethodMap.put("src",
                new Method("setImageDrawable", Drawable.class,
                        YKResource.EValueType.DRAWABLE));
        mViewMethodMap.put("adjustViewBounds",
                new Method("setAdjustViewBounds", Boolean.TYPE,
                        YKResource.EValueType.BOOLEAN));
        
        // ViewGroup Map
        mViewMethodMap.put("descendantFocusability",
                new Method("setDescendantFocusability", Integer.TYPE,
                        YKResource.EValueType.DESCENDANT_FOCUS_ABILITY));
        
        // LinearLayout
        mViewMethodMap.put("orientation",
                new Method("setOrientation", Integer.TYPE,
                        YKResource.EValueType.ORIENTATION));
        mViewMethodMap.put("baselineAligned",
                new Method("setBaselineAligned", Boolean.TYPE,
                        YKResource.EValueType.BOOLEAN));
        // The index is converted as INTEGER and passed directly; LinearLayout uses it to pick
        // which child supplies the baseline.
        mViewMethodMap.put("baselineAlignedChildIndex",
                new Method("setBaselineAlignedChildIndex", Integer.TYPE,
                        YKResource.EValueType.INTEGER));
        mViewMethodMap.put("divider",
                new Method("setDividerDrawable", Drawable.class,
                        YKResource.EValueType.DRAWABLE));
        // Unlike minHeight or maxWidth, the divider padding uses INTEGER conversion, not DIMEN.
        mViewMethodMap.put("dividerPadding",
                new Method("setDividerPadding", Integer.TYPE,
                        YKResource.EValueType.INTEGER));
        
        // FrameLayout
        mViewMethodMap.put("foreground", new Method("setForeground", 
                Drawable.class, YKResource.EValueType.DRAWABLE));
        
        // GRAVITY conversion yields the int gravity flags that setForegroundGravity expects.
        mViewMethodMap.put("foregroundGravity", new Method("setForegroundGravity", 
                Integer.TYPE, YKResource.EValueType.GRAVITY));
        
        // CompoundButton
        mViewMethodMap.put("button", new Method("setButtonDrawable", 
                Drawable.class, YKResource.EValueType.DRAWABLE));
        // setChecked and setButtonDrawable are found only on targets whose class chain declares
        // them, such as CompoundButton subclasses.
        mViewMethodMap.put("checked", new Method("setChecked", 
                Boolean.TYPE, YKResource.EValueType.BOOLEAN));
        
    }
    
    /**
     * Describes a field target: the reflective field name and how to convert the string before
     * assigning it.
     */
    static class Field {
        Field(String n, YKResource.EValueType t) {
            name = n;
            type = t;
        }

        String name;
        YKResource.EValueType type;
    }
    
    /**
     * Describes a method target: the method name, the exact parameter classes used for lookup, and
     * the conversion types. Subclasses override getValues to build calls with more than one
     * argument.
     */
    static class Method {
        Method(String n, Class<?> c, YKResource.EValueType t) {
            name = n;
            // Wraps the single parameter class and type in arrays so lookup and conversion use the
            // same shape as multi-argument descriptors.
            clazz = new Class<?>[]{c};
            types = new YKResource.EValueType[]{t};            
        }
        
        Method(String n, Class<?>[] c, YKResource.EValueType[] t) {
            name = n;
            clazz = c;
            types = t;
        }
        
        /**
         * The default builds one argument converted with types[0]. The target and resolved method
         * are passed so subclasses can read current state from the target before building
         * arguments.
         */
        Object[] getValues(Object o, java.lang.reflect.Method m, String v) {
            return new Object[] {YKResource.getValue(types[0], v)};
        }
        
        String name;
        Class<?>[] clazz;
        YKResource.EValueType[] types;
    }
    
    /**
     * Builds the four int arguments of setPadding or setMargins, changing only the slot chosen by
     * index.
     */
    static class PaddingMarginMethod extends Method {
        /**
         * Values 0 to 3 follow the left, top, right, bottom argument order, so index is used
         * directly as the result-array slot.
         */
        public static final int PM_LEFT = 0;
        public static final int PM_TOP = 1;
        public static final int PM_RIGHT = 2;
        public static final int PM_BOTTOM = 3;
        public static final int PM_START = 4;
        public static final int PM_END = 5;
        public static final int PM = 6;
        
        /**
         * Overwritten by the constructor. The PM default matters only as the case the switch sends
         * to its default branch.
         */
        int index = PM;
        PaddingMarginMethod(String n, int i) {
            // Only types[0] (DIMEN) is used for conversion. The four-int class array is what
            // matches setPadding and setMargins.
            super(n, new Class<?>[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, 
                    Integer.TYPE}, new YKResource.EValueType[]{
                    YKResource.EValueType.DIMEN});
            index = i;
        }
        
        @Override
        Object[] getValues(Object o, java.lang.reflect.Method m, String v) {
            // If the target is neither a View nor MarginLayoutParams, all four slots stay null.
            // Invoking with null for int parameters then throws, and invokeMethod catches the
            // exception.
            Object[] result = new Object[4];
            if (o instanceof View) {
                View view = (View) o;                
                // Starting from the current padding keeps the other sides. For example, with
                // padding 4,4,4,4, paddingTop="10" gives setPadding(4,10,4,4).
                result[0] = view.getPaddingLeft();
                result[1] = view.getPaddingTop();
                result[2] = view.getPaddingRight();
                result[3] = view.getPaddingBottom();
                
                Object value = YKResource.getValue(types[0], v);
                switch (index) {
                case PM_LEFT:
                case PM_TOP:
                case PM_RIGHT:
                case PM_BOTTOM:
                    result[index] = value;
                    break;
                case PM_START:
                case PM_END:
                    // start/end are not applied
                    break;
                // Handles PM and any index outside 0 to 5 by copying the value into every side.
                // For example, padding="8" gives setPadding(8,8,8,8).
                default:
                    result[0] = value;
                    result[1] = value;
                    result[2] = value;
                    result[3] = value;
                    break;
                }
            } else if (o instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) o;
                result[0] = params.leftMargin;
                result[1] = params.topMargin;
                result[2] = params.rightMargin;
                result[3] = params.bottomMargin;
                
                Object value = YKResource.getValue(types[0], v);
                switch (index) {
                case PM_LEFT:
                case PM_TOP:
                case PM_RIGHT:
                case PM_BOTTOM:
                    result[index] = value;
                    break;
                case PM_START:
                case PM_END:
                    // start/end are not applied
                    break;
                default:
                    result[0] = value;
                    result[1] = value;
                    result[2] = value;
                    result[3] = value;
                    break;
                }
            }
            
            return result;
        }
        
    }
    
    /**
     * For two-argument setters whose first argument is fixed per key. The string supplies only the
     * second argument.
     */
    static class Int2Method extends Method {
        int firstArgv;
        YKResource.EValueType secondType;
        Int2Method(String n, Class<?>[] c, YKResource.EValueType t2, int argv) {
            // The inherited types field stays null. Values are built only by the override below,
            // from secondType.
            super(n, c, null);
            firstArgv = argv;
            secondType = t2;
        }
        
        @Override
        Object[] getValues(Object o, java.lang.reflect.Method m, String v) {
            // For example, layout_below becomes {RelativeLayout.BELOW, converted id}, and textSize
            // becomes {0, converted size}.
            return new Object[] {firstArgv, 
                    YKResource.getValue(secondType, v)};
        }
    }
    
    /**
     * Class.getDeclaredField sees every field of one exact class, including non-public ones, but
     * nothing inherited. Walking up the superclass chain finds fields declared on an ancestor. The
     * most-derived declaration wins, and null is returned if the chain ends at Object without a
     * match.
     */
    static java.lang.reflect.Field getDeclaredField(Object object, String fieldName) {
        java.lang.reflect.Field field = null;
     
        // Dereferences object immediately. The set*Value callers guarantee it is non-null.
        Class<?> clazz = object.getClass();
     
        // walk up the class hierarchy until the field is found
        while (clazz != Object.class) {
            try {
                field = clazz.getDeclaredField(fieldName);
                return field;
            } catch (NoSuchFieldException e) {
                // not declared here, try the superclass
            }
     
            clazz = clazz.getSuperclass();
        }
     
        return null;
    }
    
    /**
     * Same walk as getDeclaredField, but for methods with exactly these parameter types. This
     * reaches non-public and inherited setters. The loop stops before Object, so methods declared
     * only on Object are never returned.
     */
    static java.lang.reflect.Method getDeclaredMethod(Object object, String methodName, 
            Class<?>[] parameterTypes) {
        java.lang.reflect.Method method = null;
     
        Class<?> clazz = object.getClass();
     
        // walk up the class hierarchy until the method is found
        while (clazz != Object.class) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (NoSuchMethodException e) {
                // not declared here, try the superclass
            }
     
            clazz = clazz.getSuperclass();
        }
     
        return null;
    }
    
    /**
     * Lets a caller decide which family of setters a key belongs to before applying it.
     */
    static boolean isParamsField(String key) {
        return mParamsFieldMap.containsKey(key);
    }

    static boolean isParamsMethod(String key) {
        return mParamsMethodMap.containsKey(key);
    }    
    
    static boolean isViewField(String key) {
        return mViewFieldMap.containsKey(key);
    }
    
    static boolean isViewMethod(String key) {
        return mViewMethodMap.containsKey(key);
    }
    
    /**
     * A null target or value skips the key. An unknown key yields a null descriptor, which
     * setFieldValue ignores.
     */
    static void setParamsFieldValue(Object object, String key, String value) {
        if (object != null && value != null) {
            setFieldValue(object, mParamsFieldMap.get(key), value);
        }
    }
    
    static void setViewFieldValue(Object object, String key, String value) {
        if (object != null && value != null) {
            setFieldValue(object, mViewFieldMap.get(key), value);
        }
    }
    
    /**
     * Only IllegalAccessException is caught here. Exceptions from conversion or from field.set,
     * such as a type mismatch, reach the caller.
     */
    static void setFieldValue(Object object, Field info, String value) {
        if (info != null) {
            try {
                java.lang.reflect.Field field = getDeclaredField(object, info.name);
                if (field != null) {
                    // Required because getDeclaredField can return non-public fields, which set
                    // would otherwise reject.
                    field.setAccessible(true);
                    // Conversion runs only after the field is found, so values for absent fields
                    // are never converted.
                    Object valueAfterTransition = YKResource.getValue(info.type, value);
                    field.set(object, valueAfterTransition);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The same null guards as the field setters apply; a key absent from the view table does
     * nothing.
     */
    static void invokeViewMethod(Object object, String key, String value) {
        if (object != null && value != null) {
            invokeMethod(object, mViewMethodMap.get(key), value);
        }
    }

    static void invokeParamsMethod(Object object, String key, String value) {
        if (object != null && value != null) {
            invokeMethod(object, mParamsMethodMap.get(key), value);
        }
    }
    
    /**
     * Resolves the setter by name and exact parameter classes, asks the descriptor for the
     * argument array, and invokes it. Every exception is printed and swallowed, so a failing
     * attribute leaves the target unchanged for that key and the call returns normally.
     */
    static void invokeMethod(Object object, Method info, String value) {
        if (info != null) {
            try {
                java.lang.reflect.Method method = getDeclaredMethod(object, info.name, info.clazz);
                if (method != null) {
                    // Needed for setters that the class-chain walk finds but that are not public.
                    method.setAccessible(true);                  
                    // Arguments are built only after the method is found, and the target is passed
                    // so padding and margin descriptors can read its current values.
                    Object[] valueAfterTransition = info.getValues(object, method, value);
                    method.invoke(object, valueAfterTransition);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {                
                e.printStackTrace();
            }
        }
    }
    
}
