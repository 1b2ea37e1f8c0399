/*
 * Checks ImageUtils.isGifUrl: a .gif ending in any letter case on a path or file URL matches, as
 * does a .gif file id in a query string, while other names and null do not.
 */
package com.youku.framework.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImageUtilsTest {

    @Test
    public void gifUrls() {
        assertTrue(ImageUtils.isGifUrl("/sdcard/DCIM/a.GIF"));
        assertTrue(ImageUtils.isGifUrl("file:///sdcard/a.gif"));
        // The .gif sits before further query parameters and still counts.
        assertTrue(ImageUtils.isGifUrl("http://127.0.0.1/file/get?ns=x&fid=ab12.gif&size=34x30"));
        assertFalse(ImageUtils.isGifUrl("http://127.0.0.1/file/get?ns=x&fid=ab12&size=34x30"));
        // .gif followed by another extension does not count.
        assertFalse(ImageUtils.isGifUrl("/sdcard/a.gif.jpg"));
        assertFalse(ImageUtils.isGifUrl(null));
    }
}
