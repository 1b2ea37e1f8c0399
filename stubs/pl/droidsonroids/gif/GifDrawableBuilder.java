/*
 * Stand-in for android-gif-drawable's GifDrawableBuilder (the served AAR's decoder is native and does not load on the
 * host JVM): builds a GifDrawable from a file. The drawable given to with() is one the real builder would reuse; this
 * one decodes afresh, so there is nothing to reuse.
 */
package pl.droidsonroids.gif;

import java.io.File;
import java.io.IOException;

public class GifDrawableBuilder {
    private File mFile;

    public GifDrawableBuilder with(GifDrawable drawable) {
        return this;
    }

    public GifDrawableBuilder from(File file) {
        mFile = file;
        return this;
    }

    public GifDrawable build() throws IOException {
        return new GifDrawable(mFile);
    }
}
