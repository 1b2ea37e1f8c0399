package com.youku.framework.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * File helpers on plain paths. Writes create the missing parent folders; failures are logged and
 * reported by the return value (writeFile throws instead).
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /** The side that compress scales a bitmap down to: the size avatars are shown at. */
    private static final int COMPRESS_MAX_SIDE = 160;

    /** True when path names an existing file (not a folder). */
    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }

    /** The file's length in bytes; 0 when it does not exist. */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /** The folder part of a path, without the last separator: "/a/b.db" gives "/a". */
    public static String getFolderName(String path) {
        int index = path.lastIndexOf(File.separatorChar);
        return index < 0 ? "" : path.substring(0, index);
    }

    /** The name after the last separator: "/a/b.db" gives "b.db". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Deletes the files in dir that filter accepts. */
    public static void removeFiles(String dir, FileFilter filter) {
        File[] files = new File(dir).listFiles(filter);
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /** The most recently modified file in dir that filter accepts; null when there is none. */
    public static File getLatestFile(String dir, FileFilter filter) {
        File latest = null;
        File[] files = new File(dir).listFiles(filter);
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (latest == null || file.lastModified() > latest.lastModified())) {
                    latest = file;
                }
            }
        }
        return latest;
    }

    /** The file's whole content; null when it can't be read. */
    public static byte[] readFileByte(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "readFileByte " + path + ": " + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    /** The file's text in the given charset; null when it can't be read. */
    public static StringBuilder readFile(String path, String charsetName) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(path), charsetName);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            return sb;
        } catch (IOException e) {
            Log.e(TAG, "readFile " + path + ": " + e.getMessage());
            return null;
        } finally {
            close(reader);
        }
    }

    /** Writes what stream holds to path, replacing the file. The stream is left open. */
    public static void writeFile(String path, InputStream stream) throws IOException {
        OutputStream out = openForWrite(path);
        try {
            copy(stream, out);
        } finally {
            close(out);
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(srcPath);
            writeFile(destPath, in);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile " + srcPath + " to " + destPath + ": " + e.getMessage());
            return false;
        } finally {
            close(in);
        }
    }

    /** Saves the bitmap as PNG when path ends in ".png", else as JPEG at quality 100. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        boolean png = path.toLowerCase().endsWith(".png");
        return saveBitmap(bitmap, path, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100);
    }

    static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = openForWrite(path);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + path + ": " + e.getMessage());
            return false;
        } finally {
            close(out);
        }
    }

    /** A copy scaled down so that its longer side is at most 160 pixels; smaller bitmaps as they are. */
    public static Bitmap compress(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= COMPRESS_MAX_SIDE) {
            return bitmap;
        }
        float scale = (float) COMPRESS_MAX_SIDE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private static OutputStream openForWrite(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can't create " + parent);
        }
        return new FileOutputStream(file);
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
