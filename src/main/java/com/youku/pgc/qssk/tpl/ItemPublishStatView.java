/*
 * Stats row for a published message: it labels the read count by content type and shows like, read
 * and comment counts. Each count goes through PlayerUtils.convertCount, and a message with no stat
 * shows zero for all three.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;

public class ItemPublishStatView extends ItemBaseView {
	private TextView mTxtVwLikeCount;
	private TextView mTxtVwReadCount;
	private TextView mTxtVwCommentCount;
	private TextView mTxtVwReadView;

	public ItemPublishStatView(Context context) {
		super(context);
	}

	public ItemPublishStatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemPublishStatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void findView() {
		mTxtVwLikeCount = (TextView) findViewById(R.id.txtVwLikeCount);
		mTxtVwReadCount = (TextView) findViewById(R.id.txtVwReadCount);
		mTxtVwCommentCount = (TextView) findViewById(R.id.txtVwCommentCount);
		mTxtVwReadView = (TextView) findViewById(R.id.txtVwReadView);
	}

	
	@Override
	protected void updateUIData(Object obj) {
		if (obj instanceof CommunityResps.Message) {
			CommunityResps.Message msg = (CommunityResps.Message) obj;
			// The constant comes first, so a null msg.type simply takes the normal label.
			if (CommunityDefine.EContentType.TYPE_VIDEO.equals(msg.type)) {
				mTxtVwReadView.setText(R.string.publish_read_video);
			} else {
				mTxtVwReadView.setText(R.string.publish_read_normal);
			}
			// Each boxed count is turned to an int and widened to long for convertCount; a null
			// stat gives 0 for this and the next two counts.
			mTxtVwLikeCount.setText(PlayerUtils.convertCount(msg.stat == null ? 0 : (long) msg.stat.like.intValue(), getContext()));
			mTxtVwReadCount.setText(PlayerUtils.convertCount(msg.stat == null ? 0 : (long) msg.stat.view.intValue(), getContext()));
			mTxtVwCommentCount.setText(PlayerUtils.convertCount(msg.stat == null ? 0 : (long) msg.stat.comment.intValue(), getContext()));
		}
	}

	
}
