/*
 * Support-library fragment base that requires subclasses to implement refreshData.
 */
package com.youku.pgc.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract void refreshData();
}
