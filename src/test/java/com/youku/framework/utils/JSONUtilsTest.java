/*
 * Checks the JSONUtils getters on objects and arrays, the list and array converters, and the parse
 * helpers. Each getter gives the default for a missing key, a JSON null, a value of the wrong
 * type, an index out of range or a null container. Numbers convert to strings and numeric strings
 * convert to numbers. Overloads with boxed defaults let a caller get null for an absent field. The
 * parse helpers give the default for null text, text that is not JSON, or the other kind of JSON
 * value.
 */
package com.youku.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JSONUtilsTest {

    @Test
    public void objectGettersFallBackForMissingNullAndWrongTypedValues() throws Exception {
        // big is above the int range, so only getLong can read it.
        JSONObject obj = new JSONObject("{\"code\":0,\"n\":\"12\",\"bad\":\"abc\",\"nul\":null,"
                + "\"flag\":\"true\",\"sub\":{\"a\":1},\"arr\":[1],\"big\":1500000000000}");
        // numbers read as strings (response codes), numeric strings as numbers
        assertEquals("0", JSONUtils.getString(obj, "code", null));
        // The string "12" is read as the number 12.
        assertEquals(12, JSONUtils.getInt(obj, "n", -1));
        assertEquals(1500000000000L, JSONUtils.getLong(obj, "big", 0L));
        // The string "true" is read as a boolean.
        assertEquals(true, JSONUtils.getBoolean(obj, "flag", false));
        // missing key, JSON null, wrong type and a null object give the default
        assertEquals("d", JSONUtils.getString(obj, "none", "d"));
        assertEquals("d", JSONUtils.getString(obj, "nul", "d"));
        // A string that is not a number gives the default.
        assertEquals(-1, JSONUtils.getInt(obj, "bad", -1));
        assertEquals(-1, JSONUtils.getInt(null, "n", -1));
        // An object where a number is expected gives the default.
        assertEquals(2.5, JSONUtils.getDouble(obj, "sub", 2.5), 0);
        // An array where an object is expected, and the reverse on the next line, give the
        // default.
        assertNull(JSONUtils.getJSONObject(obj, "arr", null));
        assertNull(JSONUtils.getJSONArray(obj, "sub", null));
        assertEquals(1, JSONUtils.getJSONObject(obj, "sub", null).getInt("a"));
        // boxed defaults keep an absent field null
        assertNull(JSONUtils.getInt(obj, "none", (Integer) null));
        assertNull(JSONUtils.getLong(obj, "nul", (Long) null));
        assertNull(JSONUtils.getBoolean(obj, "none", (Boolean) null));
        assertNull(JSONUtils.getObject(obj, "nul", null));
        // This overload takes JSON text and parses it before the lookup.
        assertEquals("12", JSONUtils.getString("{\"n\":\"12\"}", "n", ""));
    }

    @Test
    public void arraysAndLists() throws Exception {
        JSONArray array = new JSONArray("[\"a\",{\"k\":1},7,null]");
        assertEquals("a", JSONUtils.getArrayString(array, 0, ""));
        // A JSON null element gives the default, and so does index 9 past the end.
        assertEquals("", JSONUtils.getArrayString(array, 3, ""));
        assertEquals("", JSONUtils.getArrayString(array, 9, ""));
        assertEquals(7, JSONUtils.getArrayInt(array, 2, 1));
        // A string that is not a number gives the default of 1.
        assertEquals(1, JSONUtils.getArrayInt(array, 0, 1));
        assertNull(JSONUtils.getArrayJSONObject(array, 0, null));
        // getJSONObject also reads by array index.
        assertEquals(1, JSONUtils.getJSONObject(array, 1, null).getInt("k"));
        assertNull(JSONUtils.getArrayJSONObject(null, 0, null));

        List<Object> items = JSONUtils.jsonArrayToList(array);
        // Elements stay as parsed values, so an object element stays a JSONObject.
        assertTrue(items.get(1) instanceof JSONObject);
        // Non-string elements are turned into strings: 7 becomes "7".
        assertEquals(Arrays.asList("a", "7"), JSONUtils.jsonStringArrayToList(new JSONArray("[\"a\",7]")));
        assertNull(JSONUtils.jsonArrayToList(null));
        assertNull(JSONUtils.jsonStringArrayToList(null));

        JSONObject obj = new JSONObject("{\"tags\":[\"x\",\"y\"],\"s\":\"x\"}");
        assertEquals(Arrays.asList("x", "y"), JSONUtils.getStringList(obj, "tags", null));
        // A string where an array is expected gives the default.
        assertNull(JSONUtils.getStringList(obj, "s", null));
        assertEquals(2, JSONUtils.getStringArray(obj, "tags", new String[0]).length);
        assertEquals(0, JSONUtils.getStringArray(obj, "none", new String[0]).length);

        assertEquals("[\"1\",\"2\"]", JSONUtils.stringsToJSONArray(new String[] {"1", "2"}, null).toString());
        JSONArray def = new JSONArray();
        // The default comes back as the same instance when the input is null.
        assertSame(def, JSONUtils.stringsToJSONArray(null, def));
    }

    @Test
    public void parsingGivesTheDefaultForNullOrInvalidText() {
        JSONObject def = new JSONObject();
        assertEquals(1, JSONUtils.parseJSONObjct("{\"a\":1}", null).optInt("a"));
        assertSame(def, JSONUtils.parseJSONObjct("not json", def));
        assertSame(def, JSONUtils.stringToJSONObject(null, def));
        // Array text is not an object, so the default comes back.
        assertNull(JSONUtils.parseJSONObjct("[1]", null));
        assertEquals(2, JSONUtils.parseJSONArray("[1,2]", null).length());
        assertNull(JSONUtils.parseJSONArray("{}", null));
    }
}
