/*
 * Stand-in for the ZBar barcode reader's ImageScanner (a native library that no registry serves): finds a barcode in
 * a grey camera frame. The decoding is handed on to zxing (com.google.zxing:core), which reads every row and column,
 * so the density settings have nothing to tune.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

public class ImageScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private volatile SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of barcodes found (zxing finds at most one); getResults holds them. */
    public int scanImage(Image image) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            results = new SymbolSet(Collections.singletonList(new Symbol(result.getText())));
            return 1;
        } catch (NotFoundException e) {
            results = new SymbolSet(Collections.<Symbol>emptyList());
            return 0;
        }
    }

    public SymbolSet getResults() {
        return results;
    }
}
