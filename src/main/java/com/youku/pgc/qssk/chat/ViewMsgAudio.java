/*
 * Renders a voice chat message. It reads the audio URL and duration from the message's JSON array,
 * sizes the player by duration, and mirrors the bubble and duration label depending on whether the
 * current user sent it.
 */
package com.youku.pgc.qssk.chat;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.ScreenUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.tpl.ViewAudioPlayer;

public class ViewMsgAudio extends ViewMsgBase {

	ViewAudioPlayer vwAudioPlayer;// 语音播放
	ImageView imgAudioPng;// 语音重画
	TextView ttVwDur;// 时长
	ViewGroup rlAudio;

	public ViewMsgAudio(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_chat_msg_audio, this);

		vwAudioPlayer = (ViewAudioPlayer) findViewById(R.id.vwAudioPlayer);
		imgAudioPng = (ImageView) findViewById(R.id.imgAudioPng);
		ttVwDur = (TextView) findViewById(R.id.ttVwDur);
		rlAudio = (ViewGroup) findViewById(R.id.rlAudio);
	}

	@Override
	public void updateData(Object obj) {
		if (obj instanceof ConversationResps.Message) {
			mMessage = (ConversationResps.Message) obj;

			// The content array holds the audio URL at index 0 and the duration in seconds at
			// index 2; the duration defaults to 1 when absent.
			String audioUrl = JSONUtils.getArrayString(mMessage.jsonContent, 0, null);
			vwAudioPlayer.setAudioPath(audioUrl);
			int dur = JSONUtils.getArrayInt(mMessage.jsonContent, 2, 1);
			ttVwDur.setText(dur + "''");
			// The width grows by 120dp per 30 seconds over an 80dp base, so a 15-second clip gives
			// 60 + 80 = 140dp. That width is applied to both the player and the image behind it.
			float w = dur / 30f * (ScreenUtils.dpToPx(getContext(), 120f)) + ScreenUtils.dpToPx(getContext(), 80f);
			vwAudioPlayer.setWidth((int) w);
			ViewGroup.LayoutParams ps = imgAudioPng.getLayoutParams();
			ps.width = (int) w;
			imgAudioPng.setLayoutParams(ps);

			// Own messages put the duration label first with the bubble to its right, and others
			// use the reverse order. Each branch first clears the opposite RIGHT_OF rule because a
			// reused view may still hold it. Before API 17, which lacks removeRule, setting the
			// anchor to 0 clears the rule instead.
			if (mMessage.isSelf()) {
				vwAudioPlayer.setImgLeft(false);
				rlAudio.setBackgroundResource(R.drawable.talkblue);

				RelativeLayout.LayoutParams rlPs = (android.widget.RelativeLayout.LayoutParams) rlAudio.getLayoutParams();
				android.widget.RelativeLayout.LayoutParams ttPs = (android.widget.RelativeLayout.LayoutParams) ttVwDur.getLayoutParams();
				if (Build.VERSION.SDK_INT >= 17) {
					ttPs.removeRule(RelativeLayout.RIGHT_OF);
				} else {
					ttPs.addRule(RelativeLayout.RIGHT_OF, 0);
				}
				ttVwDur.setLayoutParams(ttPs);
				rlPs.addRule(RelativeLayout.RIGHT_OF, ttVwDur.getId());
				rlAudio.setLayoutParams(rlPs);
			}

			else {
				vwAudioPlayer.setImgLeft(true);
				rlAudio.setBackgroundResource(R.drawable.talk);
				RelativeLayout.LayoutParams rlPs = (android.widget.RelativeLayout.LayoutParams) rlAudio.getLayoutParams();
				android.widget.RelativeLayout.LayoutParams ttPs = (android.widget.RelativeLayout.LayoutParams) ttVwDur.getLayoutParams();
				if (Build.VERSION.SDK_INT >= 17) {
					rlPs.removeRule(RelativeLayout.RIGHT_OF);
				} else {
					rlPs.addRule(RelativeLayout.RIGHT_OF, 0);
				}
				rlAudio.setLayoutParams(rlPs);
				ttPs.addRule(RelativeLayout.RIGHT_OF, rlAudio.getId());
				ttVwDur.setLayoutParams(ttPs);
			}

			// Gives the player the same long-press menu that ViewMsgBase installs on the whole
			// message view.
			vwAudioPlayer.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showMyDialog();
					return true;
				}
			});

		}

	}

}
