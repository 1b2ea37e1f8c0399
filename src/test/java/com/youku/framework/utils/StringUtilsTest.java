/*
 * Checks StringUtils: isBlank treats null and whitespace as blank while isEmpty keeps a space,
 * utf8Encode form-encodes and gives "" for null, linkedStr joins lines, and SIGN_MAP holds a
 * full-width comma but not a Chinese character.
 */
package com.youku.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void blankEncodeAndLink() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(" \t\n"));
        assertFalse(StringUtils.isBlank(" a "));
        assertFalse(StringUtils.isEmpty(" "));
        // request parameters and the signature input are form-encoded UTF-8
        assertEquals("a+b%26%E4%B8%AD%3D", StringUtils.utf8Encode("a b&中="));
        assertEquals("", StringUtils.utf8Encode(null));
        // Both \r\n and \n breaks, the blank line and the outer spaces all end up as single spaces
        // between the words.
        assertEquals("line one line two", StringUtils.linkedStr(" line one\r\n\n line two\n"));
        assertTrue(StringUtils.SIGN_MAP.containsKey('，'));
        assertFalse(StringUtils.SIGN_MAP.containsKey('中'));
    }
}
