/*
 * Shows a bottom sheet of buttons as a fragment that returns no view of its own. Instead,
 * onCreateView adds a view tree built in code to the activity's decor view, and onDestroyView
 * takes it off and reports the dismissal. Builder collects the titles, the outside-tap setting and
 * the listener, and show copies them into a new sheet that it adds to the FragmentManager. Every
 * tap goes to onClick, which reads the tapped view's tag: an index for an other button, CANCEL or
 * OUTSIDE. Every way of closing ends in dismiss, which removes the fragment and so leads to
 * onDestroyView.
 */
package com.youku.framework.ui.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.youku.framework.R;

/**
 * A sheet of buttons that rises from the bottom of the activity over a dimmed screen: the other
 * buttons, then a cancel button. It lives as a fragment of the given FragmentManager and puts its
 * view on the activity's window. Its look comes from the theme's actionSheetStyle, or from
 * ActionSheetStyleIOS7.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    /**
     * For an other button, onOtherButtonClick is called first, and onDismiss follows once the
     * removal has run.
     */
    public interface ActionSheetListener {
        /**
         * Called once the sheet is gone; isCancel is false only after an other button was tapped.
         */
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        /**
         * index is the button's place in the titles given to setOtherButtonTitles.
         */
        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    /**
     * The fragment tag given to each sheet in show.
     */
    private static final String TAG = "ActionSheet";
    /** Tags of the views that take clicks; the other buttons are tagged with their index. */
    private static final int CANCEL = -1;
    /**
     * Tag of the dimmed background that fills the screen behind the panel.
     */
    private static final int OUTSIDE = -2;

    private String mCancelButtonTitle;
    private String[] mOtherButtonTitles;
    private boolean mCancelableOnTouchOutside;
    private ActionSheetListener mListener;
    /**
     * Stays true unless an other button is tapped, so cancel, an outside tap or a dismiss from
     * code all report isCancel as true.
     */
    private boolean mIsCancel = true;
    /**
     * mGroup is the decor view the sheet was added to, kept so the sheet can be removed in
     * onDestroyView. mView is non-null only while the sheet is attached.
     */
    private ViewGroup mGroup;
    private View mView;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored by the system after a restart: the titles and listener are gone.
        if (mOtherButtonTitles == null) {
            // Removes this empty fragment; onDestroyView then skips the listener because mView
            // stays null.
            dismiss();
            return null;
        }
        mView = createView();
        // Adding to the decor view, not to a fragment container, puts the sheet above all of the
        // activity's content.
        mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        mGroup.addView(mView);
        // Returning null leaves the fragment without a view of its own; its views live only in the
        // decor view.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Checking mView covers a second call and the restored case, so onDismiss runs at most
        // once for each shown sheet.
        if (mView != null) {
            mGroup.removeView(mView);
            mView = null;
            if (mListener != null) {
                mListener.onDismiss(this, mIsCancel);
            }
        }
    }

    public void dismiss() {
        // getFragmentManager is null once the fragment is detached, so a later dismiss does
        // nothing. commitAllowingStateLoss lets the removal go through even after the activity has
        // saved its state.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        // Every view that takes clicks gets an Integer tag in createView.
        int index = (Integer) v.getTag();
        // When outside cancel is off, a tap on the background is ignored and the sheet stays open.
        if (index == OUTSIDE && !mCancelableOnTouchOutside) {
            return;
        }
        // Only other-button indices are 0 or more. CANCEL and an allowed OUTSIDE tap go straight
        // to dismiss with isCancel still true.
        if (index >= 0) {
            mIsCancel = false;
            if (mListener != null) {
                mListener.onOtherButtonClick(this, index);
            }
        }
        dismiss();
    }

    private View createView() {
        Context context = getActivity();
        TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet,
                R.attr.actionSheetStyle, R.style.ActionSheetStyleIOS7);
        // Dimensions are read in pixels, so the default here is 16 px; createButton applies the
        // size as px.
        float textSize = a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, 16);
        int spacing = (int) a.getDimension(R.styleable.ActionSheet_otherButtonSpacing, 0);

        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View background = new View(context);
        // An alpha of 136 out of 255 gives a black dim of about 53%.
        background.setBackgroundColor(Color.argb(136, 0, 0, 0));
        background.setTag(OUTSIDE);
        background.setOnClickListener(this);
        root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundDrawable(a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));
        int padding = (int) a.getDimension(R.styleable.ActionSheet_actionSheetPadding, 0);
        panel.setPadding(padding, padding, padding, padding);
        int count = mOtherButtonTitles.length;
        for (int i = 0; i < count; i++) {
            // Picks each button's background by its place so the group looks joined. A lone button
            // gets the single shape; otherwise the first gets top, the last bottom and the rest
            // middle. With 3 buttons that is top, middle, bottom.
            int bg = count == 1 ? R.styleable.ActionSheet_otherButtonSingleBackground
                    : i == 0 ? R.styleable.ActionSheet_otherButtonTopBackground
                    : i == count - 1 ? R.styleable.ActionSheet_otherButtonBottomBackground
                    : R.styleable.ActionSheet_otherButtonMiddleBackground;
            Button button = createButton(context, mOtherButtonTitles[i], i, a.getDrawable(bg),
                    a.getColor(R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK), textSize);
            // Spacing goes above every other button except the first.
            panel.addView(button, buttonParams(i > 0 ? spacing : 0));
        }
        // Without a cancel title there is no cancel button, and the sheet is closed by an other
        // button, an allowed outside tap or dismiss.
        if (mCancelButtonTitle != null) {
            Button cancel = createButton(context, mCancelButtonTitle, CANCEL,
                    a.getDrawable(R.styleable.ActionSheet_cancelButtonBackground),
                    a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK), textSize);
            panel.addView(cancel, buttonParams((int) a.getDimension(R.styleable.ActionSheet_cancelButtonMarginTop, 0)));
        }
        // Recycled only after the last read; the cancel button's attributes above are read from
        // the same array.
        a.recycle();
        // Gravity.BOTTOM pins the panel to the bottom of the full-screen frame.
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private Button createButton(Context context, String title, int tag, Drawable background, int textColor, float textSize) {
        Button button = new Button(context);
        button.setTag(tag);
        button.setText(title);
        button.setBackgroundDrawable(background);
        button.setTextColor(textColor);
        // Set in pixels because textSize came from getDimension, which has already converted it to
        // pixels.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setOnClickListener(this);
        return button;
    }

    private static LinearLayout.LayoutParams buttonParams(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    /**
     * Settings are copied into each sheet when show runs, so calling the setters afterwards does
     * not change a sheet that is already shown.
     */
    public static class Builder {
        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(int strId) {
            // The title is resolved right away from the builder's context.
            mCancelButtonTitle = mContext.getString(strId);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        /**
         * Whether a tap on the dimmed screen above the sheet cancels it.
         */
        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Shows a new sheet with the settings made so far; the builder can show again.
         */
        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.mCancelButtonTitle = mCancelButtonTitle;
            // A missing title list becomes empty, so onCreateView builds the sheet instead of
            // treating it as one restored by the system.
            sheet.mOtherButtonTitles = mOtherButtonTitles == null ? new String[0] : mOtherButtonTitles;
            sheet.mCancelableOnTouchOutside = mCancelableOnTouchOutside;
            sheet.mListener = mListener;
            // The add runs later, when the transaction is executed, so the returned sheet has no
            // view yet.
            mFragmentManager.beginTransaction().add(sheet, TAG).commitAllowingStateLoss();
            return sheet;
        }
    }
}
