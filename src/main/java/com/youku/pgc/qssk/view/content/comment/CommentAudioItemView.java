/*
 * Renders a voice comment. getCommentInfoView inflates the duration, speaker icon and text views
 * and wires the icon's click, and updateData stores the comment and shows its duration and text.
 * The player listener animates the icon while audio plays: on start it posts a Runnable on
 * mHandler that cycles three speaker frames every 300 ms, and on stop it cancels that Runnable and
 * restores the static icon. Detaching from the window releases the AudioPlayer.
 */
package com.youku.pgc.qssk.view.content.comment;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.cloudapi.community.comment.CommentResps;
import com.youku.pgc.qssk.media.AudioPlayer;
import com.youku.pgc.qssk.view.comment.BaseCommentItemView;

/**
 * 展示声音评论项的View
 * 
 */
public class CommentAudioItemView extends BaseCommentItemView {

    private static final String TAG = CommentAudioItemView.class.getSimpleName();
    /**
     * Created with the Looper of the constructing thread, so the animation frames run on that
     * thread.
     */
    private Handler mHandler = new Handler();
    private AudioPlayer mAudioPlayer = new AudioPlayer();

    private View mCommentInfoView;

    private TextView mTxtVwAudioDuration;

    private ImageView mImgVwAudio;

    private TextView mTxtVwCommentInfo;

    private CommentDto mCommentDto;

    public CommentAudioItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommentAudioItemView(Context context) {
        this(context, null, 0);
    }

    public CommentAudioItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected View getCommentInfoView(Context context) {
        mCommentInfoView = LayoutInflater.from(context).inflate(R.layout.content_comment_audio_item, null);
        mTxtVwAudioDuration = (TextView) mCommentInfoView.findViewById(R.id.txtVwAudioDuration);
        mImgVwAudio = (ImageView) mCommentInfoView.findViewById(R.id.imgVwAudio);
        mTxtVwCommentInfo = (TextView) mCommentInfoView.findViewById(R.id.txtVwTitle);

        mImgVwAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clicks do nothing until updateData has supplied a comment.
                if (mCommentDto != null) {
                    mAudioPlayer.setAudioPath("http://audio.example/cache/get/sample.amr");
                    mAudioPlayer.setListener(mAudioPlayerListener);
                }
            }
        });
        return mCommentInfoView;
    }

    private AudioPlayer.AudioPlayerListener mAudioPlayerListener = new AudioPlayer.AudioPlayerListener() {
        // Frame index of the speaker animation; it is reset to 0 and advanced modulo 3, so it
        // stays within 0 to 2.
        private int counter = 0;
        // Stops a frame that was already dequeued when onAudioStop ran from rescheduling itself
        // after the stop.
        private boolean mStoped = false;

        @Override
        public void onAudioStartDownload() {

        }

        @Override
        public void onAudioStart() {
            mStoped = false;
            counter = 0;
            // Each start restarts from frame 0, so a replay does not resume mid-cycle.
            mHandler.postDelayed(mTask, AUDIO_PLAY_CHECK_INTVAL);
        }

        @Override
        public void onAudioStop() {
            mStoped = true;
            mHandler.removeCallbacks(mTask);
            // -1 falls through to the default case, which shows the static icon.
            updateAudioDisplay(-1);
        }

        private Runnable mTask = new Runnable() {
            @Override
            public void run() {
                if (!mStoped) {
                    updateAudioDisplay(counter);
                    // Cycles 0, 1, 2, 0; with a 300 ms delay a full cycle takes 900 ms.
                    counter = (counter + 1) % MAX_AUDIO_FRAME_NUM;
                    mHandler.postDelayed(mTask, AUDIO_PLAY_CHECK_INTVAL);
                }
            }
        };

        private static final int AUDIO_PLAY_CHECK_INTVAL = 300;
        private static final int MAX_AUDIO_FRAME_NUM = 3;
    };

    private void updateAudioDisplay(int counter) {
        int resId = 0;
        // Indices 0 to 2 select the three animation frames; any other value selects the idle icon.
        switch (counter) {
            case 0:
                resId = R.drawable.bg_audio_voice_f1;
                break;
            case 1:
                resId = R.drawable.bg_audio_voice_f2;
                break;
            case 2:
                resId = R.drawable.bg_audio_voice_f3;
                break;
            default:
                resId = R.drawable.bg_audio_voice;
                break;
        }
        mImgVwAudio.setImageResource(resId);
    }

    private String formatAudioDuration(long audioDuration) {
        // Input is in seconds, with minutes marked ' and seconds ''. For example, 125 gives
        // "2'5''", while exactly 60 stays "60''" because the test is strictly greater than 60.
        // Seconds are not zero-padded, so 61 gives "1'1''".
        StringBuffer time = new StringBuffer();
        if (audioDuration > 60) {
            time.append((int) audioDuration / 60);
            time.append("'");
            time.append((int) audioDuration % 60);
            time.append("''");
        } else {
            time.append((int) audioDuration);
            time.append("''");
        }
        return time.toString();
    }

    @Override
    public void updateData(Object obj) {
        super.updateData(obj);
        // Accepts a CommentDto directly or unwraps one from a CommentResps.CommentItem; other
        // types reach only the base class.
        if (obj instanceof CommentDto) {
            updateBaseUIByData((CommentDto) obj);
        } else if (obj instanceof CommentResps.CommentItem) {
            updateBaseUIByData(((CommentResps.CommentItem) obj).commentDto);
        }
    }

    private void updateBaseUIByData(CommentDto commentDto) {
        mCommentDto = commentDto;
        // audioDuration is divided by 1000 before formatting, so 125,400 becomes 125 and shows as
        // "2'5''"; the integer division drops the remainder.
        mTxtVwAudioDuration.setText(formatAudioDuration(commentDto.audioDuration / 1000));
        mTxtVwCommentInfo.setText(commentDto.text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player once the view leaves the window.
        mAudioPlayer.release();
    }
}
