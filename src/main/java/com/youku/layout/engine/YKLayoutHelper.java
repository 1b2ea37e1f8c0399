package com.youku.layout.engine;

import android.view.View;

/**
 * Finds views by the name of their id ("imgMore" for R.id.imgMore).
 */
public class YKLayoutHelper {

    public static View findViewById(View view, String strId) {
        return view.findViewById(YKResource.getResourceId("@id/" + strId));
    }
}
