/*
 * Draws a ProgressBar as a ring: a gray track, a red-to-orange sweep for the filled part starting
 * at the top, and the integer percentage with a status label in the centre. setProgress turns the
 * progress into score and chooses the label. onDraw rebuilds the paints each time and lays
 * everything out from mWidth and mHeight, which onMeasure sets. The rotation used for the sweep
 * assumes a square view.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 进度曲线
 */
public class PgcProgressView extends ProgressBar {
    private Paint mPaint;
    private Paint mPaintUnCheck;
    private Paint mPaintBackground;
    private int mWidth;
    private int mHeight;
    private Paint mTextPaint;

    /**
     * Index 0 is shown below 100 percent, index 1 only at exactly 100.
     */
    private static final String[] ALARM_LEVEL = new String[] { "更新中", "下载完成" };

    private static final int[] SECTION_COLORS = new int[]{Color.parseColor("#f90707"),Color.parseColor("#fdbd35")};
    private static final int BACKGROUND = Color.parseColor("#ffffff");
    private static final int BACKGROUND_UNCHECK = Color.parseColor("#cccccc");

    /**
     * Field initializers run after the ProgressBar constructor returns, so getContext() is already
     * usable; all these sizes are in pixels.
     */
    final float mRadioWidth = dipToPx(4);
    final float mPercentNumberTextSize = spToPx(46.5f);
    final float mPercentTextSize = spToPx(20);

    final float mTipTextSize = spToPx(12);
    final float mMarginLeft = spToPx(35);
    /**
     * Places the label one tip-text height below the percentage baseline.
     */
    final float mMarginTop = mTipTextSize;
    final int mTextColor = Color.parseColor("#f43337");

    private String crrentLevel;
    private int score;

	public PgcProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PgcProgressView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public PgcProgressView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaintUnCheck = new Paint();
        mPaintBackground = new Paint();
        mTextPaint = new Paint();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		float radioWidth = dipToPx(4);

        initPaint();
        // Inset by the stroke width so the rounded stroke stays inside the view bounds.
        RectF rectBlackBg = new RectF(radioWidth, radioWidth, mWidth - radioWidth, mHeight - radioWidth);
        canvas.drawArc(rectBlackBg, 0,360, false, mPaint);
        mPaint.setColor(BACKGROUND);

        canvas.drawCircle(mWidth / 2 , mHeight / 2 , mWidth / 2 - mRadioWidth / 2.0f , mPaintBackground);
        // Fraction filled: progress 30 of max 100 gives 0.3, so the gray track starts at 270 + 108
        // = 378 degrees and the coloured arc sweeps 108 degrees.
        float section = getProgress() * 1.0f / getMax();
        canvas.drawArc(rectBlackBg, 270f + 360f * section, 360, false, mPaintUnCheck);

		mTextPaint.setTextSize(mPercentNumberTextSize);
        // Lowers the baseline by a quarter of the large text size so the digits sit roughly
        // centred.
        float baseY = mHeight / 2 + mPercentNumberTextSize / 4.0f;


        canvas.drawText(String.valueOf(score), mWidth / 2, baseY, mTextPaint);

		mTextPaint.setTextSize(mPercentTextSize);
		canvas.drawText("%", mWidth / 2 + mMarginLeft, baseY, mTextPaint);

		mTextPaint.setTextSize(mTipTextSize);
        if(crrentLevel!=null){
        	canvas.drawText(crrentLevel, mWidth / 2 , mMarginTop + baseY, mTextPaint);
        }

        SweepGradient shader = new SweepGradient(mWidth / 2, mHeight / 2, SECTION_COLORS, null);
        mPaint.setShader(shader);

        // Rotating -90 and shifting by -mHeight maps a point (x, y) to (y, mHeight - x), which for
        // a square keeps the ring in place but moves angle 0, where the gradient begins, to the
        // top.
        canvas.rotate(-90);
        canvas.translate(-mHeight, 0);
        canvas.drawArc(rectBlackBg, 3, section * 360, false, mPaint);
    }

    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Integer percentage: 199 of 200 gives 99, so the "done" label appears only when progress
        // equals max; getMax() must be positive here, since integer division by zero throws.
        setScore(getProgress() * 100  / getMax());
        invalidate();
    }

    private void initPaint() {
		// Runs on every draw and resets mPaint to transparent, which is why the first full-circle
		// arc in onDraw draws nothing visible before the shader is set.
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(mRadioWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(Color.TRANSPARENT);
		mPaintUnCheck.setAntiAlias(true);
		mPaintUnCheck.setStrokeWidth(mRadioWidth);
		mPaintUnCheck.setStyle(Paint.Style.STROKE);
		mPaintUnCheck.setStrokeCap(Paint.Cap.ROUND);
		mPaintUnCheck.setColor(BACKGROUND_UNCHECK);
		mPaintBackground.setAntiAlias(true);
		mPaintBackground.setColor(BACKGROUND);

		mTextPaint.setAntiAlias(true);
		mTextPaint.setStrokeWidth(3);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(mTextColor);
    }

	private int dipToPx(int dip) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 4 dip at density 1.5 is 6.5, giving 6.
		return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
	}

	public int spToPx(float spValue) {
		final float fontScale = getContext().getResources()
				.getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * @return the score
	 */
	public int getScore() {
		return score;
	}

	/**
	 * @return the crrentLevel
	 */
	public String getCrrentLevel() {
		return crrentLevel;
	}

	/**
	 * @param crrentLevel the crrentLevel to set
	 */
	public void setCrrentLevel(String crrentLevel) {
		// Overwritten by the next setProgress, which recomputes the label through setScore.
		this.crrentLevel = crrentLevel;
	}

    private void setScore(int score) {
        this.score = score;
        if( score == 100) {
            this.crrentLevel = ALARM_LEVEL[1];
        } else {
            this.crrentLevel = ALARM_LEVEL[0];
        }
        invalidate();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width follows the parent's limit for both EXACTLY and AT_MOST; an unspecified width
        // becomes 0.
        if (widthSpecMode == MeasureSpec.EXACTLY
                || widthSpecMode == MeasureSpec.AT_MOST) {
            mWidth = widthSpecSize;
        } else {
            mWidth = 0;
        }
        // Only an exact height is used; wrap_content or unspecified gives 15 dp, for example 45 px
        // at density 3.
        if (heightSpecMode == MeasureSpec.AT_MOST
                || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            mHeight = dipToPx(15);
        } else {
            mHeight = heightSpecSize;
        }
        setMeasuredDimension(mWidth, mHeight);
    }
}
