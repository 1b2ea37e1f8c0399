/*
 * Chooses row layouts for a published-items list by overriding findLayoutId, while the constructor
 * only forwards context and click listener. A CommunityResps.Message is routed first by its
 * transmit flag, then by its type. The index is ignored.
 */
package com.youku.pgc.qssk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityResps;

/**
 * 我的发布列表数据适配器
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PublishedListVwAdapter extends ListVwBaseAdapter {
	private final String TAG = "OrderListVwAdapter";
    public PublishedListVwAdapter(Context context, View.OnClickListener listener) {
        super(context, listener);
    }

    @Override
    protected int findLayoutId(Object o, int index) {
        // Starting from the unknown layout means non-Message objects and types with no case below
        // keep it, since the switch has no default.
        int layoutId = R.layout.item_common_unknown;
        if (o instanceof CommunityResps.Message) {
            CommunityResps.Message stream = (CommunityResps.Message)o;
            if(stream.is_transmit == false){
                switch (stream.type){
                    case TYPE_PHOTO:
                        layoutId = R.layout.item_publish_image;
                        break;
                    case TYPE_TEXT:
                        layoutId = R.layout.item_publish_text;
                        break;
                    case TYPE_VIDEO:
                        layoutId = R.layout.item_publish_video;
                        break;
                    // Articles reuse the photo layout, so an article row is inflated from
                    // item_publish_image.
                    case TYPE_ARTICLE:
                        layoutId = R.layout.item_publish_image;
                        break;
                    case TYPE_SUBJECT:
                        layoutId = R.layout.item_publish_share;
                        break;
                }
            }else {
                // Transmitted messages use the share layout regardless of their type.
                layoutId = R.layout.item_publish_share;
            }

        }
        return layoutId;
    }


}
