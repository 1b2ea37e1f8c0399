/*
 * Bottom-anchored action menu whose items have no behaviour of their own: all six item views route
 * to onClick, which dismisses the window and forwards the tap to the matching method of the
 * registered PopupWindowListener. The caller sets the listener through setPopupWindowListener,
 * which returns this for chaining, then calls show. Construction, backdrop and outside-tap
 * dismissal follow the share menus.
 */
package com.youku.pgc.qssk.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.youku.pgc.R;

public class WebViewPopupWindow extends PopupWindow implements View.OnClickListener {

    private View mMenuView;

    private final Button mBtnCancel;
    private final ViewGroup mLayoutBrowser;
    private final ViewGroup mLayoutRefresh;
    private final View mLayoutShareLink;
    private final ViewGroup mLayoutVisible;

    /**
     * Null until set; while null, item taps only close the window.
     */
    private PopupWindowListener mPopupWindowListener;
    private Context mContext;

    public WebViewPopupWindow(final Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.webview_popup_window, null);

        mLayoutShareLink = mMenuView.findViewById(R.id.layoutShareLink);
        mBtnCancel = (Button) mMenuView.findViewById(R.id.btnCancel);

        mLayoutBrowser = (ViewGroup) mMenuView.findViewById(R.id.layoutBrowser);
        mLayoutRefresh = (ViewGroup) mMenuView.findViewById(R.id.layoutRefresh);
        mLayoutVisible = (ViewGroup) mMenuView.findViewById(R.id.layoutVisible);

        //取消按钮
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //设置按钮监听
        mLayoutBrowser.setOnClickListener(this);
        mLayoutRefresh.setOnClickListener(this);
        mLayoutShareLink.setOnClickListener(this);
        // These three items keep no field; they are looked up only to attach this listener.
        mMenuView.findViewById(R.id.layoutInner).setOnClickListener(this);
        mMenuView.findViewById(R.id.layoutWechat).setOnClickListener(this);
        mMenuView.findViewById(R.id.layoutFriendCircle).setOnClickListener(this);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Outside-tap rule as in the share menus: only a release above mLayoutVisible's top
            // dismisses, and returning true keeps the event stream coming here.
            public boolean onTouch(View v, MotionEvent event) {

                int height = mLayoutVisible.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns item taps into plain dismissals.
     */
    public WebViewPopupWindow setPopupWindowListener(PopupWindowListener popupWindowListener) {
        this.mPopupWindowListener = popupWindowListener;
        return this;
    }

    /**
     * A null parent dismisses rather than showing, so a window already open closes.
     */
    public void show(final View parent) {
        if (parent == null) {
            dismiss();
            return;
        }
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Dismissal comes before the listener check so the menu closes even with no listener; each of
     * the six ids calls exactly one listener method.
     */
    @Override
    public void onClick(View v) {
        //隐藏弹出窗口
        dismiss();
        if (mPopupWindowListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.layoutInner:
                mPopupWindowListener.onClickInner();
                break;
            case R.id.layoutWechat:
                mPopupWindowListener.onClickWeChat();
                break;
            case R.id.layoutFriendCircle:
                mPopupWindowListener.onClickFriendCircle();
                break;
            case R.id.layoutShareLink://分享链接
                mPopupWindowListener.onClickShareLink();
                break;
            case R.id.layoutBrowser:
                mPopupWindowListener.onClickBrowser();
                break;
            case R.id.layoutRefresh:
                mPopupWindowListener.onClickRefresh();
                break;
        }
    }

    /**
     * Callbacks for the six menu items, one method per item id; each is called only after the
     * window has been dismissed.
     */
    public interface PopupWindowListener {

        public void onClickInner();

        public void onClickWeChat();

        public void onClickFriendCircle();

        public void onClickShareLink();

        public void onClickBrowser();

        public void onClickRefresh();
    }
}
