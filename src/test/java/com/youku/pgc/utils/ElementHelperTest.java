/*
 * Checks ElementHelper on JSON objects. getFirstCover returns the first "cover" entry, or null
 * when that array is empty or the key is absent. getFirstThumb returns the first "thumbnail_urls"
 * entry of a type 3 element.
 */
package com.youku.pgc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class ElementHelperTest {

    /** Discover cards show the first cover; without one, callers fall back to another picture. */
    @Test
    public void firstCoverAndThumbOrNull() throws Exception {
        assertEquals("http://h/a.jpg", ElementHelper.getFirstCover(
                new JSONObject("{\"cover\":[\"http://h/a.jpg\",\"http://h/b.jpg\"]}")));
        assertNull(ElementHelper.getFirstCover(new JSONObject("{\"cover\":[]}")));
        assertNull(ElementHelper.getFirstCover(new JSONObject("{\"title\":\"t\"}")));
        assertEquals("http://h/t.jpg", ElementHelper.getFirstThumb(
                new JSONObject("{\"type\":3,\"thumbnail_urls\":[\"http://h/t.jpg\"]}")));
    }
}
