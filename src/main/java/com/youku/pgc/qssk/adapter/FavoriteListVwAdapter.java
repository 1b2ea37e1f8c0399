/*
 * Picks the row layout for favorite entries whose content is a community message: deleted messages
 * use the text layout, transmitted ones the share layout, and the rest are chosen by the message's
 * content type. Inflation, binding and click handling come from ListVwBaseAdapter, which calls
 * findLayoutId when a new row is created and the item carries no layout of its own.
 */
package com.youku.pgc.qssk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;

import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.favorite.FavoriteResps;

@TargetApi(11)
public class FavoriteListVwAdapter extends ListVwBaseAdapter {

    private final String TAG = "OrderListVwAdapter";

    public FavoriteListVwAdapter (Context context, View.OnClickListener linst){
        super (context, linst);
    }

    public FavoriteListVwAdapter(Context context, BaseDataSource mDataSource, View.OnClickListener inst) {
        super(context, mDataSource, inst);
    }


    @Override
    protected int findLayoutId(Object data, int type) {
        // Stays 0 when the item is not a FavoriteResp or its content is not a Message;
        // ListVwBaseAdapter then falls back to item_common_unknown.
        int id = 0;

        if (data instanceof FavoriteResps.FavoriteResp) {
            if (((FavoriteResps.FavoriteResp) data).content instanceof CommunityResps.Message) {
                CommunityResps.Message info = (CommunityResps.Message) (((FavoriteResps.FavoriteResp) data).content);
                // Deletion is checked first, so a deleted transmitted message still gets the text
                // layout.
                if (info.isDelete()) {
                    id = R.layout.item_favorite_text;
                } else {
                    if (info.is_transmit) {
                        id = R.layout.item_favorite_share;
                    }else{
                        // The message type must not be null here, since switching on a null enum
                        // throws NullPointerException; TYPE_SUBJECT also uses the share layout,
                        // and unlisted types get item_common_unknown.
                        switch (((CommunityResps.Message) ((FavoriteResps.FavoriteResp) data).content).type) {
                            case TYPE_PHOTO:
                                id = R.layout.item_favorite_image;
                                break;
                            case TYPE_TEXT:
                                id = R.layout.item_favorite_text;
                                break;
                            case TYPE_VIDEO:
                                id = R.layout.item_favorite_video;
                                break;
                            case TYPE_ARTICLE:
                                id = R.layout.item_favorite_article;
                                break;
                            case TYPE_SUBJECT:
                                id = R.layout.item_favorite_share;
                                break;
                            default:
                                id = R.layout.item_common_unknown;
                                break;
                        }
                    }
                }
            }
        }
        return id;
    }
}
