/*
 * Wraps InputMethodManager to show, hide and toggle the soft keyboard, and detects keyboard open
 * and close from layout passes. A KeyboardState hooks into the root view's ViewTreeObserver when
 * it is built and again on each attach. On every global layout it compares the visible window
 * frame with the window height, and it calls the listener only when the result changes. The static
 * helpers work from an activity and take the window token from its focused view or its decor view.
 */
package com.youku.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    /**
     * Opens and closes the soft keyboard for the views under a root view, and tells the listener
     * when the keyboard opens or closes: it counts as open while it covers more than a quarter of
     * the root view's window.
     */
    public static class KeyboardState implements ViewTreeObserver.OnGlobalLayoutListener {

        private final View mRootView;
        private final KeyboardListener mListener;
        /**
         * Last reported state; it starts false, so a first layout with the keyboard closed calls
         * no listener.
         */
        private boolean mOpen;

        KeyboardState(View rootView, KeyboardListener listener) {
            mRootView = rootView;
            mListener = listener;
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing before adding keeps a single registration when the constructor's
                    // add is still in place at the first attach, so each layout is not reported
                    // twice.
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(KeyboardState.this);
                    v.getViewTreeObserver().addOnGlobalLayoutListener(KeyboardState.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(KeyboardState.this);
                }
            });
        }

        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            mRootView.getWindowVisibleDisplayFrame(visible);
            int windowHeight = mRootView.getRootView().getHeight();
            // Example: a window height of 1920 with a visible bottom of 1000 leaves 920 px
            // covered, which is more than 480, so the keyboard counts as open; a zero height
            // before the first layout reads as closed.
            boolean open = windowHeight > 0 && windowHeight - visible.bottom > windowHeight / 4;
            // Only a change calls the listener, so repeated layouts with the keyboard up report
            // open once.
            if (open != mOpen) {
                mOpen = open;
                if (mListener != null) {
                    if (open) {
                        mListener.onKeyboardOpen();
                    } else {
                        mListener.onKeyboardClose();
                    }
                }
            }
        }

        /** Opens the keyboard for the focused view under the root (the root when none has focus). */
        public void showInputMethods() {
            View focused = mRootView.findFocus();
            // SHOW_IMPLICIT asks for the keyboard as a request the user did not make explicitly.
            getManager(mRootView.getContext()).showSoftInput(focused != null ? focused : mRootView,
                    InputMethodManager.SHOW_IMPLICIT);
        }

        public void hideInputMethods() {
            getManager(mRootView.getContext()).hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        }
    }

    public static KeyboardState createKeyboardState(View rootView, KeyboardListener listener) {
        return new KeyboardState(rootView, listener);
    }

    public static void hideSoftKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view, the decor view still gives the window's token.
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyBoard(activity, view);
    }

    public static void hideSoftKeyBoard(Activity activity, View view) {
        if (view != null) {
            getManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Opens the keyboard when it is closed and closes it when it is open. */
    public static void toggleInputMethods(Activity activity) {
        // With HIDE_NOT_ALWAYS, the toggle does not close a keyboard that was shown with
        // SHOW_FORCED.
        getManager(activity).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private static InputMethodManager getManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
