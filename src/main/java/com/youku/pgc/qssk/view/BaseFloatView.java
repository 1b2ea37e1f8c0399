/*
 * Hosts a subclass-supplied view in its own panel window, which is added to and removed from the
 * window manager rather than placed in an activity layout. The constructor builds a bare window
 * through PolicyManager, makes this FrameLayout its content, inflates the subclass view through
 * makeControllerView, and then fills mDecorLayoutParams with bottom gravity, wrap-content height
 * and a translucent application-panel type. show and hide add or remove the window's decor view,
 * and mShowing keeps either call from running twice. Changes to the params, such as
 * setFloatViewGravity, take effect on the next show, because show is where they are passed to
 * addView.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.youku.framework.media.PolicyManager;

public abstract class BaseFloatView extends FrameLayout {

    private final Context mContext;
    private WindowManager mWindowManager;
    private Window mWindow;
    private View mDecor;
    protected WindowManager.LayoutParams mDecorLayoutParams;
    private boolean mShowing;
    private LayoutInflater mInflater;
    private View mRoot;

    public BaseFloatView(Context context) {
        this(context, null, 0);
    }

    public BaseFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The window is built before the layout params, so mDecorLayoutParams exists once construction
     * ends and setFloatViewGravity can be called at any time afterwards.
     */
    public BaseFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initFloatingWindow();
        initFloatingWindowLayout();
    }

    /**
     * Returns the inflated subclass root instead of the top of the view hierarchy, so callers of
     * getRootView reach the controller layout.
     */
    @Override
    public View getRootView() {
        return mRoot;
    }

    private void initFloatingWindow() {
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mWindow = PolicyManager.makeNewWindow(mContext);
        mWindow.setWindowManager(mWindowManager, null, null);
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mDecor = mWindow.getDecorView();
        // Putting this view inside the window's decor is what makes adding mDecor in show display
        // it.
        mWindow.setContentView(this);
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        removeAllViews();
        // This runs from the base constructor, before any subclass field initializers or
        // constructor body, so makeControllerView cannot rely on subclass state.
        mRoot = makeControllerView(mInflater);
        addView(mRoot, frameParams);
    }

    public void setFloatViewGravity(int gravity) {
        mDecorLayoutParams.gravity = gravity;
    }

    protected void initFloatingWindowLayout() {
        mDecorLayoutParams = new WindowManager.LayoutParams();
        WindowManager.LayoutParams p = mDecorLayoutParams;
        p.gravity = Gravity.BOTTOM;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.x = 0;
        p.format = PixelFormat.TRANSLUCENT;
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        p.flags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // FLAG_NOT_TOUCH_MODAL sends touches outside the panel's bounds to the windows behind it,
        // so the floating view does not block the screen under it.
        p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        p.token = null;
        p.windowAnimations = 0;
    }

    /**
     * The mShowing guard keeps the same decor from being added a second time, which the window
     * manager rejects.
     */
    public void show() {
        if (!mShowing) {
            mWindowManager.addView(mDecor, mDecorLayoutParams);
            mShowing = true;
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        if (mShowing) {
            mWindowManager.removeView(mDecor);
            mShowing = false;
        }
    }

    /**
     * Receives the inflater from the system service and must return the view that fills this
     * frame.
     */
    protected abstract View makeControllerView(LayoutInflater inflater);

}
