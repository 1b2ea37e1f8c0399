/*
 * Binds one notice history entry. It shows the sender's avatar and nickname, the notice time, and
 * a text line chosen by notice type. For reply-style notices it also shows a preview of the
 * message or comment that was acted on. findView extends the parent lookup, and updateUIData
 * relies on it having run. System and follow notices show only their text, and like notices return
 * before the target preview, so only the other types reach the target area.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.notice.NoticeResps;
import com.youku.pgc.utils.ImageDisplayHelper;

public class ItemViewNotice extends ItemSubViewUser{
    TextView ttVwTime;
    TextView mTtVwText;
    ImageView imgTarget;
    TextView ttVwTarget;
    public ItemViewNotice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ItemViewNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemViewNotice(Context context) {
        super(context);
    }
    
    @Override
    protected void findView(){
    	super.findView();
        ttVwTime = (TextView)findViewById(R.id.ttVwTime);
        mTtVwText = (TextView)findViewById(R.id.ttVwText);
        imgTarget = (ImageView)findViewById(R.id.imgTarget);
        ttVwTarget = (TextView)findViewById(R.id.ttVwTarget);
    }

    @Override
    protected void updateUIData(Object data){
        if(data !=null && data instanceof NoticeResps.NoticeHistoryResp){
        	NoticeResps.NoticeHistoryResp respObj = (NoticeResps.NoticeHistoryResp)data;
            // The sender is stored even when null, and in that case the avatar and nickname keep
            // their earlier values.
            userBaseInfo = respObj.user_info;
            if(userBaseInfo != null){
            	if(mImgVwUserAvatar != null){
            		mImgVwUserAvatar.updateData(userBaseInfo);
            	}
            	if(mTtVwNickName != null){
            		mTtVwNickName.setText(userBaseInfo.getShowNick());
            	}
            }
            if(ttVwTime != null){
                // create_time is scaled by 1000 in long arithmetic before formatting.
                ttVwTime.setText(TimeUtils.formatCreateTime(respObj.create_time * 1000L));    
            }

            if(respObj.type == CommunityDefine.ENoticeType.NOTICE_SYSTEM){//系统通知
            	setTextVwText(mTtVwText, respObj.content);
            }else if(respObj.type == CommunityDefine.ENoticeType.NOTICE_FOLLOW){
            	setTextVwText(mTtVwText, "关注了你");
            }else{
	            if(respObj.type == CommunityDefine.ENoticeType.NOTICE_REPLAY){
	            	setTextVwText(mTtVwText, respObj.content);
	            }else if(respObj.type == CommunityDefine.ENoticeType.NOTICE_MESSAGELIKE){
	            	// Like notices prefix the content with a label and return, so ttVwTarget and
	            	// imgTarget keep whatever an earlier binding put there.
	            	setTextVwText(mTtVwText, "点赞帖子："+respObj.content);
	            	return;
	            }else if(respObj.type == CommunityDefine.ENoticeType.NOTICE_REPLAYLIKE){
	            	setTextVwText(mTtVwText, "点赞评论："+respObj.content);
	            	return;
	            }else{
					// Other notice types are described by content_type. Text shows the content,
					// photo and video show bracketed placeholders, and unknown types fall back to
					// the content.
					switch (respObj.content_type) {
					case TYPE_TEXT:
						setTextVwText(mTtVwText, respObj.content);
						break;
					case TYPE_PHOTO:
						setTextVwText(mTtVwText, "[图片]");
						break;
					case TYPE_VIDEO:
						setTextVwText(mTtVwText, "[视频]");
						break;
					default:
						setTextVwText(mTtVwText, respObj.content);
						break;
					}
				}
	            
	            // Target views are cleared first so an earlier preview does not linger. A deleted
	            // message then shows the deleted notice, a transmitted one shows its text preview,
	            // and otherwise the preview depends on the message type.
	            if(respObj.target_object instanceof CommunityResps.Message){//被评论的消息
	            	CommunityResps.Message msgObj = (CommunityResps.Message)respObj.target_object;
	            	setTextVwText(ttVwTarget, "");
	            	if(imgTarget != null){
	            		imgTarget.setImageDrawable(null);
	            	}
	            	if(msgObj.isDelete()){
	            	    setTextVwText(ttVwTarget, "原内容\n已删除");
	                }else if(msgObj.is_transmit){
	            		setTextVwText(ttVwTarget, msgObj.getPreViewStr());
	            	}else if(msgObj.type != null){
	            		switch (msgObj.type) {
							case TYPE_TEXT:
			            		setTextVwText(ttVwTarget, msgObj.getPreViewStr());
								break;
							case TYPE_PHOTO:
			            	case TYPE_VIDEO:
			            	case TYPE_ARTICLE:
			            		//显示封面
			            		if(!TextUtils.isEmpty(msgObj.cover) && imgTarget != null){
			                        ImageDisplayHelper.displayImage(msgObj.cover, imgTarget, ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
			            		}else if(msgObj.thumbs != null && msgObj.thumbs.size()>0 && imgTarget != null){
			                        ImageDisplayHelper.displayImage(msgObj.thumbs.get(0), imgTarget, ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
			            		}
			            		break;
			            	default:
			            		break;
	            		}
	            	}
	            }else if(respObj.target_object instanceof CommunityDefine.Comment){//被评论的评论
	            	// Comment targets follow the same clear-then-fill order but have no
	            	// transmitted case. Only text previews and the first thumbnail of photo or
	            	// video comments are shown. A target that is neither a message nor a comment
	            	// leaves both target views untouched.
	            	CommunityDefine.Comment comment = (CommunityDefine.Comment)respObj.target_object;
	            	setTextVwText(ttVwTarget, "");
	            	if(imgTarget != null){
	            		imgTarget.setImageDrawable(null);
	            	}
	            	if(comment.isDelete()){
	            	    setTextVwText(ttVwTarget, "原评论\n已删除");
	                }else if(comment.type != null){
	            		switch (comment.type) {
		                    case TYPE_TEXT:
		                        setTextVwText(ttVwTarget, comment.getPreViewStr());
		                        break;
		                    case TYPE_PHOTO:
		                    case TYPE_VIDEO:
		                    	if(comment.thumbnail_urls != null && comment.thumbnail_urls.size() >0 && imgTarget != null){
		                            ImageDisplayHelper.displayImage(comment.thumbnail_urls.get(0), imgTarget, ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
		                        }
		                        break;
		                    default:
		                        break;
		                }
	            	}
	            }
            }
        }
    }
}
