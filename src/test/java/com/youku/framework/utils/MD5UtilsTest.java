/*
 * Checks that md5 and md5Low32 give the 32 lower-case hex digits of the MD5 of a string's UTF-8
 * bytes, and that md5file digests file contents the same way and gives "" for a missing file.
 */
package com.youku.framework.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MD5UtilsTest {

    @Test
    public void digestsAreLowerCaseHexOfUtf8() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.md5("abc"));
        // A non-ASCII input checks that the string is taken as UTF-8 bytes.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5Utils.md5Low32("中文"));
        File file = File.createTempFile("md5", ".bin");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        // The file holds the same bytes as the string "abc", so its digest matches md5("abc").
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.md5file(file.getPath()));
        assertEquals("", MD5Utils.md5file(file.getPath() + ".missing"));
    }
}
