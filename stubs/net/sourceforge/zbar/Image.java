/*
 * Stand-in for the ZBar barcode reader's Image (a native library that no registry serves): a camera frame handed to
 * ImageScanner. Only the "Y800" format is read: 8-bit grey of width x height bytes, which is also the Y plane at the
 * start of an NV21 preview frame.
 */
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
