/*
 * Picks the row layout for each entry of an order list by overriding findLayoutId from
 * ListVwBaseAdapter, while the constructor only forwards the context and click listener. Only
 * CommunityResps.Message items get a layout, chosen first by the message's transmit flag and then
 * by its type. The index argument is not consulted.
 */
package com.youku.pgc.qssk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityResps;

/**
 * 我的订单列表数据适配器
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OrderListVwAdapter extends ListVwBaseAdapter {
	private final String TAG = "OrderListVwAdapter";

	public OrderListVwAdapter(Context context, View.OnClickListener listener) {
		super(context, listener);
	}

    @Override
    protected int findLayoutId(Object o, int index) {
        // Stays 0 for any object that is not a CommunityResps.Message, null included, so such
        // items get no layout id from this method.
        int layoutId = 0;
        if (o instanceof CommunityResps.Message) {
            CommunityResps.Message stream = (CommunityResps.Message)o;
            if(stream.is_transmit == false) {
                switch (stream.type) {
                    case TYPE_PHOTO:
                        layoutId = R.layout.item_order_image2;
                        break;
                    case TYPE_TEXT:
                        layoutId = R.layout.item_order_text;
                        break;
                    case TYPE_VIDEO:
                        layoutId = R.layout.item_order_video;
                        break;
                    case TYPE_ARTICLE:
                        layoutId = R.layout.item_order_article;
                        break;
                    case TYPE_SUBJECT:
                        layoutId = R.layout.item_order_share;
                        break;
                    // Types without a case map to the generic unknown layout rather than 0.
                    default:
                        layoutId = R.layout.item_common_unknown;
                        break;
                }
            } else {
                // A transmitted message takes the share layout whatever its type, the same layout
                // an untransmitted TYPE_SUBJECT gets.
                layoutId = R.layout.item_order_share;
            }
        }
        return layoutId;
    }

}
