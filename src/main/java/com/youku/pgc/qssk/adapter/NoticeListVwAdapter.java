/*
 * Chooses row layouts for notice history entries: likes, comments and replies look at the notice's
 * target to pick a text or media row, follows and system notices have their own layouts, and
 * anything else shows as text. ListVwBaseAdapter does the inflation and binding.
 */
package com.youku.pgc.qssk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.notice.NoticeResps;

@TargetApi(11)
public class NoticeListVwAdapter extends ListVwBaseAdapter {
	
	private final String TAG = "OrderListVwAdapter";

	public NoticeListVwAdapter (Context context, View.OnClickListener listener){
		super (context, listener);
	}

	@Override
	protected int findLayoutId(Object data, int type) {
		// Returns 0 for items that are not NoticeHistoryResp, which the base class turns into
		// item_common_unknown.
		int id = 0;

		if (data instanceof NoticeResps.NoticeHistoryResp) {
			id = findLayoutIdFromTarget(((NoticeResps.NoticeHistoryResp) data));
		}
		return id;
	}

	protected int findLayoutIdFromTarget(NoticeResps.NoticeHistoryResp data) {
		int id = R.layout.item_notice_text;
		switch (data.type) {
			case NOTICE_LIKE:
			case NOTICE_COMMENT:
			case NOTICE_REPLAY:
				boolean isDelete = false;
				boolean isTransmit = false;
				CommunityDefine.EContentType type = null;
				Object resp = data.target_object;
				// A transmitted message is treated as text whatever its own type; for example, a
				// comment notice on a transmitted video message gets item_notice_text.
				if (resp instanceof CommunityResps.Message) {
					isTransmit = ((CommunityResps.Message)resp).is_transmit;
					if (isTransmit) {
						//转发过的
						type = CommunityDefine.EContentType.TYPE_TEXT;
					} else {
						type = ((CommunityResps.Message) (resp)).type;
					}
					isDelete = ((CommunityResps.Message) resp).isDelete();
				} else if (resp instanceof  CommunityDefine.Comment) {
					type = ((CommunityDefine.Comment) (resp)).type;
					isDelete = ((CommunityDefine.Comment) resp).isDelete();
				}

				// Deletion overrides the content type, and a target that is neither a Message nor
				// a Comment leaves type null and keeps the text layout.
				if (isDelete) {
					id = R.layout.item_notice_text;
					break;
				}
				if (type != null) {
					switch (type) {
						case TYPE_TEXT:
							id = R.layout.item_notice_text;
							break;
						case TYPE_PHOTO:
						case TYPE_VIDEO:
						case TYPE_ARTICLE:
							id = R.layout.item_notice_media;
							break;
						default:
							break;
					}
				}
				break;
			case NOTICE_FOLLOW:
				id = R.layout.item_notice_follow;
				break;
			case NOTICE_SYSTEM:
				id = R.layout.item_notice_system;
				break;
			default:
				break;
		}
		return id;
	}
}
