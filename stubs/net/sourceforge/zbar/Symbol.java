/*
 * Stand-in for the ZBar barcode reader's Symbol (a native library that no registry serves): one decoded barcode.
 */
package net.sourceforge.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    /** The decoded text. */
    public String getData() {
        return data;
    }
}
