package com.youku.pgc.qssk.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.youku.framework.utils.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins the short-video recorder's two sources into one MP4: camera frames (NV12, the video size)
 * are encoded to H.264 and microphone PCM (MediaAudioRecorder's format) to AAC with MediaCodec,
 * and both tracks are written with MediaMuxer. The clock that stamps the frames
 * (getPresentationTimeUs) runs only between start and pause, so all presses of the record button
 * make one continuous video. The file is complete once both sources have ended: the video at stop,
 * the audio with its end-of-stream frame.
 */
public class MediaEncodeMuxer {

	private static final String TAG = "MediaEncodeMuxer";
	private static final String VIDEO_MIME = "video/avc";
	private static final String AUDIO_MIME = "audio/mp4a-latm";
	private static final long TIMEOUT_US = 10000;

	private String mOutputPath;
	private int mVideoWidth = 480;
	private int mVideoHeight = 480;
	private int mOrientation;

	private MediaCodec mVideoEncoder;
	private MediaCodec mAudioEncoder;
	private MediaMuxer mMuxer;
	private int mVideoTrack = -1;
	private int mAudioTrack = -1;
	private boolean mMuxerStarted;
	private long mLastVideoUs = -1;
	private long mLastAudioUs = -1;
	/** Samples that came before both tracks were known; MediaMuxer takes none until it starts. */
	private List<Object[]> mPending = new ArrayList<Object[]>();
	private final Object mMuxerLock = new Object();

	private boolean mVideoEnded;
	private boolean mAudioEnded;
	private volatile boolean mStopped = true;

	private boolean mRunning;
	private long mRecordedUs;
	private long mResumeNanos;

	public void setOutputPath(String path) {
		mOutputPath = path;
	}

	public void setVideoSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
	}

	/** Degrees the video is turned on playback (the camera's mounting); read at the first start. */
	public void setOrientationHint(int degrees) {
		mOrientation = degrees;
	}

	/** Starts or continues the clock; the first start opens the encoders and the file. */
	public synchronized void start() {
		if (mRunning) {
			return;
		}
		if (mMuxer == null && !prepare()) {
			return;
		}
		mResumeNanos = System.nanoTime();
		mRunning = true;
	}

	public synchronized void pause() {
		if (mRunning) {
			mRecordedUs = getPresentationTimeUs();
			mRunning = false;
		}
	}

	/** Microseconds recorded so far, the time stamp for a frame taken now. */
	public synchronized long getPresentationTimeUs() {
		return mRunning ? mRecordedUs + (System.nanoTime() - mResumeNanos) / 1000 : mRecordedUs;
	}

	/** Milliseconds recorded. */
	public synchronized Long getDuration() {
		return getPresentationTimeUs() / 1000;
	}

	/** Ends the video track. The file is closed once the audio has ended too. */
	public synchronized void stop() {
		pause();
		if (mVideoEncoder == null || mVideoEnded) {
			return;
		}
		encode(mVideoEncoder, null, 0, mLastVideoUs + 1, true);
	}

	public boolean isStopped() {
		return mStopped;
	}

	public synchronized void sendVideoToEncoder(byte[] frame, long presentationTimeUs) {
		if (mVideoEncoder != null && !mVideoEnded) {
			encode(mVideoEncoder, frame, frame.length, presentationTimeUs, false);
		}
	}

	public void sendAudioToEncoder(boolean endOfStream, byte[] buffer, int length, long presentationTimeUs) {
		MediaCodec encoder = mAudioEncoder;
		if (encoder != null && !mAudioEnded) {
			encode(encoder, buffer, length, presentationTimeUs, endOfStream);
		}
	}

	/** Frees the encoders and the file if stop did not get to close them. */
	public synchronized void release() {
		mVideoEnded = true;
		mAudioEnded = true;
		finish();
	}

	private boolean prepare() {
		// a take after a deleted one starts from nothing
		mVideoEnded = mAudioEnded = false;
		mRecordedUs = 0;
		mVideoTrack = mAudioTrack = -1;
		mLastVideoUs = mLastAudioUs = -1;
		mPending.clear();
		try {
			MediaFormat video = MediaFormat.createVideoFormat(VIDEO_MIME, mVideoWidth, mVideoHeight);
			video.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
			video.setInteger(MediaFormat.KEY_BIT_RATE, 1000000);
			video.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
			video.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			mVideoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME);
			mVideoEncoder.configure(video, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

			MediaFormat audio = MediaFormat.createAudioFormat(AUDIO_MIME, MediaAudioRecorder.SAMPLE_RATE_IN_HZ, 1);
			audio.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			audio.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
			mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME);
			mAudioEncoder.configure(audio, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

			mMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			mMuxer.setOrientationHint(mOrientation);
			mVideoEncoder.start();
			mAudioEncoder.start();
			mStopped = false;
			return true;
		} catch (Exception e) {
			Log.e(TAG, "prepare failed: " + e);
			releaseAll();
			return false;
		}
	}

	/** Queues one input (or the end of the stream) and writes out what the encoder has ready. */
	private void encode(MediaCodec encoder, byte[] data, int length, long presentationTimeUs, boolean endOfStream) {
		try {
			int index = encoder.dequeueInputBuffer(TIMEOUT_US);
			if (index >= 0) {
				ByteBuffer input = encoder.getInputBuffers()[index];
				input.clear();
				length = Math.min(length, input.remaining());
				if (length > 0) {
					input.put(data, 0, length);
				}
				encoder.queueInputBuffer(index, 0, length, presentationTimeUs,
						endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
			} else if (endOfStream) {
				Log.e(TAG, "no input buffer for the end of stream");
			}
			drain(encoder, endOfStream);
		} catch (IllegalStateException e) {
			Log.e(TAG, "encode failed: " + e);
		}
	}

	/** At the end of a stream, waits for the encoder's last output before that track counts as ended. */
	private void drain(MediaCodec encoder, boolean endOfStream) {
		boolean video = encoder == mVideoEncoder;
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int tries = 0;
		while (true) {
			int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream || ++tries > 100) {
					break;
				}
			} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				addTrack(video, encoder.getOutputFormat());
			} else if (index >= 0) {
				ByteBuffer output = encoder.getOutputBuffers()[index];
				boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
				if (info.size > 0 && !config) {
					writeSample(video, output, info);
				}
				encoder.releaseOutputBuffer(index, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
			}
		}
		if (endOfStream) {
			synchronized (this) {
				if (video) {
					mVideoEnded = true;
				} else {
					mAudioEnded = true;
				}
				if (mVideoEnded && mAudioEnded) {
					finish();
				}
			}
		}
	}

	private void addTrack(boolean video, MediaFormat format) {
		synchronized (mMuxerLock) {
			if (video) {
				mVideoTrack = mMuxer.addTrack(format);
			} else {
				mAudioTrack = mMuxer.addTrack(format);
			}
			if (mVideoTrack >= 0 && mAudioTrack >= 0) {
				mMuxer.start();
				mMuxerStarted = true;
				for (Object[] sample : mPending) {
					write((Boolean) sample[0], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
				}
				mPending.clear();
			}
		}
	}

	private void writeSample(boolean video, ByteBuffer output, MediaCodec.BufferInfo info) {
		ByteBuffer data = ByteBuffer.allocate(info.size);
		output.position(info.offset);
		output.limit(info.offset + info.size);
		data.put(output);
		data.flip();
		MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
		copy.set(0, info.size, info.presentationTimeUs, info.flags);
		synchronized (mMuxerLock) {
			if (mMuxerStarted) {
				write(video, data, copy);
			} else {
				mPending.add(new Object[] { video, data, copy });
			}
		}
	}

	/** MediaMuxer wants rising time stamps on each track. */
	private void write(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
		long last = video ? mLastVideoUs : mLastAudioUs;
		if (info.presentationTimeUs <= last) {
			info.presentationTimeUs = last + 1;
		}
		mMuxer.writeSampleData(video ? mVideoTrack : mAudioTrack, data, info);
		if (video) {
			mLastVideoUs = info.presentationTimeUs;
		} else {
			mLastAudioUs = info.presentationTimeUs;
		}
	}

	private void finish() {
		synchronized (mMuxerLock) {
			if (mMuxer != null && mMuxerStarted) {
				try {
					mMuxer.stop();
				} catch (IllegalStateException e) {
					Log.e(TAG, "stop failed: " + e);
				}
			}
			releaseAll();
		}
		mStopped = true;
	}

	private void releaseAll() {
		if (mVideoEncoder != null) {
			mVideoEncoder.release();
			mVideoEncoder = null;
		}
		if (mAudioEncoder != null) {
			mAudioEncoder.release();
			mAudioEncoder = null;
		}
		if (mMuxer != null) {
			mMuxer.release();
			mMuxer = null;
		}
		mMuxerStarted = false;
	}
}
