/*
 * Draws a grey rim, a coloured arc over it and a centred text, all inside the view's padding.
 * setValueAnimated sets the text at once and runs a ValueAnimator from the value drawn now to the
 * target. Each frame stores the animated value in mValue and redraws. onDraw clamps that value,
 * sizes the ring to the smaller content side and fits the text inside it. Starting a new animation
 * cancels the running one, so the ring moves on from wherever it stopped.
 */
package com.solmera.ngage.util.circularView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top in proportion to a value on a 0..1 scale (1 is the
 * full circle), with a text in its centre. Values outside 0..1 are drawn clamped.
 */
public class CircleProgressView extends View {

    /**
     * Sizes are in dp and are multiplied by the display density; the colours are ARGB with full
     * alpha.
     */
    private static final int DEFAULT_SIZE_DP = 100;
    private static final int BAR_WIDTH_DP = 8;
    private static final int DEFAULT_BAR_COLOR = 0xFF1E88E5;
    private static final int RIM_COLOR = 0xFFE0E0E0;
    private static final int TEXT_COLOR = 0xFF424242;

    private final float mDensity;
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();

    private float mValue = 0f;
    private String mText = "";
    private ValueAnimator mAnimator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        float barWidth = BAR_WIDTH_DP * mDensity;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(barWidth);
        mRimPaint.setColor(RIM_COLOR);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(barWidth);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(DEFAULT_BAR_COLOR);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    /**
     * The value drawn now; while an animation runs it is between the start and the target.
     */
    public float getValue() {
        return mValue;
    }

    /**
     * Shows text in the centre and animates the ring from the current value to value (0..1)
     * over durationMs milliseconds.
     */
    public void setValueAnimated(float value, long durationMs, String text) {
        // A null text is stored as empty, so measureText and drawText always get a string.
        mText = text != null ? text : "";
        // Without the cancel, the old animator would keep writing mValue alongside the new one,
        // and the ring would jump between the two runs.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The run starts from the value drawn now. For example, calling with 0.8 while a run
        // toward 0.5 has reached 0.3 animates from 0.3 to 0.8.
        mAnimator = ValueAnimator.ofFloat(mValue, value);
        mAnimator.setDuration(durationMs);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
        // Redraws at once so the new text shows before the first animation frame.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 100dp square, e.g. 300px at density 3; resolveSize gives way to an exact
        // parent size, or to a smaller at-most limit.
        int defaultSize = Math.round(DEFAULT_SIZE_DP * mDensity);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // The stroke is centred on the circle's path, so half the bar width is taken off each
        // side. For example, a 300px square with no padding at density 3 (a 24px bar) gives radius
        // (300 - 24) / 2 = 138.
        float radius = (Math.min(contentWidth, contentHeight) - mBarPaint.getStrokeWidth()) / 2f;
        // A view too small for the bar draws nothing, the text included.
        if (radius <= 0) {
            return;
        }
        mArcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(mArcBounds, mRimPaint);
        // Clamping stops values above 1 from drawing past a full turn and stops negative values
        // from drawing backwards; 0 draws only the rim.
        float fraction = Math.max(0f, Math.min(1f, mValue));
        if (fraction > 0f) {
            // -90 degrees is the top of the circle, and a positive sweep runs clockwise.
            canvas.drawArc(mArcBounds, -90f, 360f * fraction, false, mBarPaint);
        }

        // The text is sized to the ring and shrunk to fit inside it.
        float innerWidth = 2 * radius - 2 * mBarPaint.getStrokeWidth();
        // With radius 138 the text starts at 69px and innerWidth is 276 - 48 = 228. A 300px-wide
        // text is then scaled to 69 * 228 / 300, about 52px.
        mTextPaint.setTextSize(radius * 0.5f);
        float textWidth = mTextPaint.measureText(mText);
        // The textWidth > 0 check keeps an empty text from dividing by zero when innerWidth is
        // negative.
        if (textWidth > innerWidth && textWidth > 0) {
            mTextPaint.setTextSize(mTextPaint.getTextSize() * innerWidth / textWidth);
        }
        // ascent is negative and descent positive, so subtracting half their sum puts the glyphs'
        // vertical middle on cy.
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, cx, baseline, mTextPaint);
    }
}
