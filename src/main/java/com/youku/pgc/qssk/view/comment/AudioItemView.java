/*
 * Displays a voice comment as a row with a duration label, the comment text and a speaker image.
 * Tapping the image passes the bound comment's audio URL to an AudioPlayer. The player's listener
 * runs a Handler loop that steps the image through three frames every 300 ms while audio plays,
 * and puts back the idle image on stop. inflater fills the view fields, so it must run before
 * updateData binds a CommentDto. Taps made before any comment is bound do nothing.
 */
package com.youku.pgc.qssk.view.comment;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.qssk.media.AudioPlayer;

public class AudioItemView extends BaseItemView {
	private static final String TAG = AudioItemView.class.getSimpleName();
	private View mCommentInfoView;
	private TextView mTxtVwAudioDuration;
	private ImageView mImgVwAudio;
	private TextView mTxtVwCommentInfo;
	private CommentDto mCommentDto;
	private Handler mHandler = new Handler();
	private AudioPlayer mAudioPlayer = new AudioPlayer();
	/**
	 * counter and mStoped are shared by the callbacks and mTask. Both run on the thread whose
	 * Looper the field-initialised Handler captured.
	 */
	private AudioPlayer.AudioPlayerListener mAudioPlayerListener = new AudioPlayer.AudioPlayerListener() {
		private static final int AUDIO_PLAY_CHECK_INTVAL = 300;
		private static final int MAX_AUDIO_FRAME_NUM = 3;
		
		private int counter = 0;
		
		private boolean mStoped = false;

		@Override
		public void onAudioStartDownload() {
		}

		@Override
		public void onAudioStart() {
			mStoped = false;
			counter = 0;
			// The first frame appears only after one 300 ms delay, not immediately on start.
			mHandler.postDelayed(mTask, AUDIO_PLAY_CHECK_INTVAL);
		}
		
		@Override
		public void onAudioStop() {
			// The flag ends the loop even when a run of mTask is already queued, because run()
			// re-posts only while it is false.
			mStoped = true;
			mHandler.removeCallbacks(mTask);
			// -1 matches no case in updateAudioDisplay, so the idle drawable is restored.
			updateAudioDisplay(-1);
		}
		
		// Cycles through the voice animation frames while audio is playing
		private Runnable mTask = new Runnable() {
			@Override
			public void run() {
				if (!mStoped) {
					updateAudioDisplay(counter);
					// Cycles 0, 1, 2, 0: for example, counter 2 becomes 3 % 3 = 0.
					counter = ++counter % MAX_AUDIO_FRAME_NUM;
					mHandler.postDelayed(mTask, AUDIO_PLAY_CHECK_INTVAL);
				}
			}
		};
	};
	
	public AudioItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AudioItemView(Context context) {
		this(context, null);
	}
	
	public AudioItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	public void inflater(Context context) {
		mCommentInfoView = LayoutInflater.from(context)
				.inflate(R.layout.content_comment_audio_item, this);
		mTxtVwAudioDuration = (TextView) mCommentInfoView
				.findViewById(R.id.txtVwAudioDuration);
		mImgVwAudio = (ImageView) mCommentInfoView.findViewById(R.id.imgVwAudio);
		mTxtVwCommentInfo = (TextView) mCommentInfoView.findViewById(R.id.txtVwTitle);
		
		mImgVwAudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCommentDto != null) {
					// The listener is attached on every tap, before the path is set, so the start
					// and stop callbacks reach this row.
					mAudioPlayer.setListener(mAudioPlayerListener);
					mAudioPlayer.setAudioPath(mCommentDto.audioUrl);
				}
			}
		});
	}
	
	private void updateAudioDisplay(int counter) {
		int drawableRes = R.drawable.bg_audio_voice;
		
		// 0 to 2 pick an animation frame; any other value keeps the idle drawable set above.
		switch (counter) {
		case 0:
			drawableRes = R.drawable.bg_audio_voice_f1;
			break;
		case 1:
			drawableRes = R.drawable.bg_audio_voice_f2;
			break;
		case 2:
			drawableRes = R.drawable.bg_audio_voice_f3;
			break;
		}
		
		mImgVwAudio.setImageResource(drawableRes);
	}
	
	/**
	 * Turns seconds into minutes and seconds: 125 gives "2'5''". 60 or less stays in seconds, so
	 * 60 gives "60''". Seconds are not zero-padded.
	 */
	private String formatAudioDuration(long audioDuration) {
		String audioDurationStr = "";
		StringBuffer sb = new StringBuffer();
		if (audioDuration > 60) {
			sb.append((int) audioDuration / 60);
			sb.append("'");
			sb.append((int) audioDuration % 60);
			sb.append("''");
			audioDurationStr = sb.toString();
		} else {
			sb.append((int) audioDuration);
			sb.append("''");
			audioDurationStr = sb.toString();
		}
		
		return audioDurationStr;
	}
	
	@Override
	public void updateData(Object obj) {
		super.updateData(obj);
		if (obj instanceof CommentDto) {
			updateBaseUIByData((CommentDto)obj);
		}
	}
	
	private void updateBaseUIByData(CommentDto commentDto) {
		mCommentDto = commentDto;
		// audioDuration is divided by 1000 here, so it is treated as milliseconds; integer
		// division truncates, so 1999 shows as 1 second.
		mTxtVwAudioDuration.setText(formatAudioDuration(commentDto.audioDuration / 1000L));
		mTxtVwCommentInfo.setText(commentDto.text);
	}
	
	@Override
	public boolean isCanCopy() {
		return false;
	}
	
	@Override
	public CharSequence getCopyText() {
		return "";
	}
}
