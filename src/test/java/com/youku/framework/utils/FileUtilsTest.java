/*
 * Checks FileUtils on a temporary folder: copying into nested folders that do not exist yet,
 * reading the bytes and size back, the results for a missing source, deleting a whole folder tree,
 * and splitting a path into folder and file name.
 */
package com.youku.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtilsTest {

    @Test
    public void copyReadAndDeleteFoldersAndPaths() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        String src = dir + "/a.jpg";
        Files.write(new File(src).toPath(), new byte[] {1, 2, 3});
        String dest = dir + "/sub/deeper/b.jpg";
        // Neither sub nor sub/deeper exists before this copy.
        assertTrue(FileUtils.copyFile(src, dest));
        assertArrayEquals(new byte[] {1, 2, 3}, FileUtils.readFileByte(dest));
        assertEquals(3, FileUtils.getFileSize(dest));
        // The folder exists but isFileExist gives false, so it reports regular files only.
        assertFalse(FileUtils.isFileExist(dir + "/sub"));
        // A missing source makes copyFile return false, and makes readFileByte return null.
        assertFalse(FileUtils.copyFile(dir + "/none", dest));
        assertNull(FileUtils.readFileByte(dir + "/none"));

        // The sub folder still holds deeper/b.jpg, so deleteFile removes folders that are not
        // empty.
        assertTrue(FileUtils.deleteFile(dir + "/sub"));
        assertFalse(new File(dir, "sub").exists());

        assertEquals("/data/db", FileUtils.getFolderName("/data/db/user.db"));
        assertEquals("user.db", FileUtils.getFileName("/data/db/user.db"));
        // With no separator in the path, the whole string is the file name.
        assertEquals("user.db", FileUtils.getFileName("user.db"));
    }
}
