package com.youku.pgc.qssk.ui.span;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.qssk.chat.SubjectHomeActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PgcCommonSpan extends ClickableSpan {
    /**
     * True only during the 300 ms highlight; read by updateDrawState to choose the background and
     * used to ignore repeat clicks.
     */
    private boolean mIsSelect = false;
    /**
     * Null when the link has the wrong prefix, an unregistered action or fails to instantiate; the
     * span then ignores clicks and getText returns "".
     */
    BaseSpanData mBaseSpanData;

    public PgcCommonSpan(String url) {
        mBaseSpanData = SpanDataUtils.parseSpanData(url);
    }

    /**
     * Created on the thread that builds the span, so the highlight reset runs on that thread's
     * looper.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onClick(final View widget) {
        if (mBaseSpanData != null) {
            // A tag left on the widget consumes this one click and is cleared, so the following
            // click goes through.
            if (widget.getTag() != null) {
                widget.setTag(null);
                return;
            }

            // Clicks arriving while the highlight is still showing are dropped, so a fast double
            // tap triggers the action once.
            if (!mIsSelect) {
                mIsSelect = true;
                widget.invalidate();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsSelect = false;
                        widget.invalidate();
                    }
                }, 300);
                // Feeds the widget a synthetic ACTION_CANCEL so it ends the current touch sequence
                // before the action starts.
                widget.onTouchEvent(MotionEvent.obtain(0, 0,
                        MotionEvent.ACTION_CANCEL, 0f, 0f, 0));

                mBaseSpanData.onClick(widget);
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The background is set before super, because ClickableSpan's updateDrawState applies the
        // link color and turns underlining on; the underline is switched off again afterwards.
        ds.bgColor = mIsSelect ? Color.GRAY : Color.TRANSPARENT;
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    public CharSequence getText() {
        return mBaseSpanData == null ? "" : mBaseSpanData.getText();
    }

    public static class SpanDataUtils {
        /**
         * Maps an action name to its data class; the static block registers SubjectSpanData under
         * "share_topic", using a throwaway instance to read the name.
         */
        static final HashMap<String, Class<? extends BaseSpanData>> mMap = new HashMap<String, Class<? extends BaseSpanData>>();

        static {
            mMap.put(new SubjectSpanData().getAction(), SubjectSpanData.class);
        }

        public static final String PROTOCOL = "upgc:///";
        public static final String PARAMS = "data=";

        public static boolean isMatch(String url) {
            // Only the prefix is compared case-insensitively; the action lookup that follows uses
            // the original case.
            return url != null && url.toLowerCase().startsWith(PROTOCOL);
        }

        public static BaseSpanData parseSpanData(String url) {
            if (!isMatch(url)) {
                return null;
            }
            String queryData = url.substring(PROTOCOL.length());
            String action;
            int find = queryData.indexOf('?');
            if (find > 0) {
                action = queryData.substring(0, find);
            } else {
                action = queryData;
            }
            Class<? extends BaseSpanData> cls = mMap.get(action);
            if (cls == null) {
                return null;
            }
            try {
                // The class needs an accessible no-argument constructor; any exception here,
                // including from parsing, makes the method return null.
                BaseSpanData result = cls.newInstance();

                String paramsString = "";
                // Parameters count only when "data=" follows the '?' directly; everything from
                // there to the end of the string is kept, otherwise "" is parsed.
                if (find > 0 && queryData.startsWith(PARAMS, find + 1)) {
                    paramsString = queryData.substring(queryData.indexOf(PARAMS, find + 1) + PARAMS.length());
                }
                result.parseJSON(paramsString);
                return result;
            } catch (Exception e) {
            }
            return null;
        }
    }

    public static class SubjectSpanData extends BaseSpanData {
        @NonNull
        @Override
        protected String getAction() {
            return "share_topic";
        }

        @NonNull
        @Override
        protected JSONObject toJSON() {
            JSONObject result = new JSONObject();
            if (cid != null) {
                try {
                    result.put("cid", cid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Data for a subject link: serialises and reads back a single optional "cid".
            return result == null ? new JSONObject() : result;
        }

        @Override
        protected void parseJSON(JSONObject data) {
            if (data != null) {
                // Passes null as the default, so a missing "cid" leaves the field null.
                cid = JSONUtils.getLong(data, "cid", null);
            }
        }

        @Override
        protected void onClick(View widget) {
            // Opens the subject screen only for a positive cid and only when the widget's context
            // is an Activity.
            if (cid != null && cid > 0 && widget.getContext() instanceof Activity) {
                SubjectHomeActivity.startMe(((Activity) widget.getContext()), cid, true);
            }
        }

        @NonNull
        @Override
        protected String getText() {
            return "点击查看";
        }

        public Long cid;
    }

    /**
     * Contract for one link type: getAction names the link, toJSON and parseJSON(JSONObject)
     * convert the payload, onClick acts on it and getText gives the display text.
     */
    public static abstract class BaseSpanData {
        public final String CHARSET = "UTF-8";

        @NonNull
        protected abstract String getAction();
        @NonNull
        protected abstract JSONObject toJSON();
        protected abstract void parseJSON(JSONObject data);
        protected abstract void onClick(View widget);
        @NonNull
        protected abstract String getText();

        public String toString() {
            String paramsString = "";
            try {
                paramsString = URLEncoder.encode(toJSON().toString(), CHARSET);
            } catch (UnsupportedEncodingException e) {
            }
            return SpanDataUtils.PROTOCOL + getAction() + "?" + SpanDataUtils.PARAMS +
                    paramsString + " ";
        }

        /**
         * Decodes the URL-encoded payload and parses it with a null default; subclasses must
         * accept a null object.
         */
        protected void parseJSON(String data) {
            try {
                data = URLDecoder.decode(data, CHARSET);
            } catch (UnsupportedEncodingException e) {
            }
            parseJSON(JSONUtils.parseJSONObjct(data, null));
        }

    }

}
