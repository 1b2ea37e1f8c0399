package com.youku.framework.media;

import android.content.Context;
import android.view.Window;

/**
 * Makes a bare Window of the platform's own class, for views that host themselves in a window of
 * their own. The class is hidden, so it is found by name.
 */
public class PolicyManager {

  private static final String[] WINDOW_CLASSES = {
      "com.android.internal.policy.PhoneWindow", // API 23 and later
      "com.android.internal.policy.impl.PhoneWindow" };

  public static Window makeNewWindow(Context context) {
    for (String name : WINDOW_CLASSES) {
      try {
        return (Window) Class.forName(name).getConstructor(Context.class).newInstance(context);
      } catch (Exception e) {
        // try the next name
      }
    }
    throw new IllegalStateException("no PhoneWindow class");
  }
}
