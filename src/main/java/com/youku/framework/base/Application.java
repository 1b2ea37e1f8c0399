package com.youku.framework.base;

/**
 * Base of the app's Application: keeps the running instance for code that has no Context of its
 * own.
 */
public class Application extends android.app.Application {

    private static Application sInstance;

    /**
     * The running application, set in onCreate before any subclass code runs after super.onCreate.
     */
    public static Application getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
