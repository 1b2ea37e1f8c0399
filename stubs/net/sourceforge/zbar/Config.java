/*
 * Stand-in for the ZBar barcode reader's Config (a native library that no registry serves): the setting names that
 * ZBarCodeActivity passes to ImageScanner.setConfig. The stand-in decodes with zxing, which has no such settings.
 */
package net.sourceforge.zbar;

public class Config {
    /** Scan every n-th column. */
    public static final int X_DENSITY = 256;
    /** Scan every n-th row. */
    public static final int Y_DENSITY = 257;
}
