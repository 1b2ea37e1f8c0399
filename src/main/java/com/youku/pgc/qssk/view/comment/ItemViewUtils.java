/*
 * Builds a comment's content view from its numeric content type. Text, photo, audio and video each
 * get their own item view, and an invalid or unmatched type gets an EmptyView.
 */
package com.youku.pgc.qssk.view.comment;

import android.content.Context;

import com.youku.framework.base.BaseView;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.qssk.ui.EmptyView;

public class ItemViewUtils {
    public static BaseView makeView(Context context, int type) {
        BaseView view;
        if (!CommunityDefine.EContentType.isValid(type)) {
            view = new EmptyView(context);
        } else {
            // The int is used as an index into EContentType.values(), so type numbers must follow
            // the enum's declaration order; isValid gates this lookup.
            CommunityDefine.EContentType eType = CommunityDefine.EContentType.values()[type];
            switch (eType) {
            case TYPE_TEXT:
                view = new TextItemView(context);
                break;
            case TYPE_PHOTO:
                view = new TeletextItemView(context);
                break;
            case TYPE_AUDIO:
                view = new AudioItemView(context);
                break;
            case TYPE_VIDEO:
                view = new VideoItemView(context);
                break;
            default:
                view = new EmptyView(context);
                break;
            }
        }
        return view;
    };
}
