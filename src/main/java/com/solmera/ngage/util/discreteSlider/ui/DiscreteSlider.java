package com.solmera.ngage.util.discreteSlider.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solmera.ngage.util.discreteSlider.utilities.DisplayUtility;

/**
 * A horizontal slider with five tick marks and a thumb that settles on one of them. Dragging moves
 * the thumb freely; on release it snaps to the nearest tick and the listener is told the tick's
 * position (0 for the leftmost). setPosition moves the thumb without telling the listener.
 *
 * Tick i is centred at SIDE_PADDING_DP + radius + i * (width - 2 * SIDE_PADDING_DP - 2 * radius)
 * / (count - 1), measured from the view's left edge, which is where the activities put the label
 * under each tick. The view's own horizontal padding is not used.
 */
public class DiscreteSlider extends View {

    /**
     * Told the tick the thumb settled on after the user lifts the finger.
     */
    public interface OnDiscreteSliderChangeListener {
        void onPositionChanged(int position);
    }

    private static final int TICK_MARK_COUNT = 5;
    private static final int SIDE_PADDING_DP = 20;
    private static final int TICK_MARK_RADIUS_DP = 5;
    private static final int THUMB_RADIUS_DP = 12;
    private static final int TRACK_HEIGHT_DP = 3;

    private static final int TRACK_COLOR = 0xFFBDBDBD;
    private static final int THUMB_COLOR = 0xFF1E88E5;

    private final float mSidePadding;
    private final float mTickMarkRadius;
    private final float mThumbRadius;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mPosition = 0;
    // Thumb centre while a finger is down; NaN when the thumb sits on mPosition's tick.
    private float mDragX = Float.NaN;
    private OnDiscreteSliderChangeListener mListener;

    public DiscreteSlider(Context context) {
        this(context, null);
    }

    public DiscreteSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSidePadding = DisplayUtility.dp2px(context, SIDE_PADDING_DP);
        mTickMarkRadius = DisplayUtility.dp2px(context, TICK_MARK_RADIUS_DP);
        mThumbRadius = DisplayUtility.dp2px(context, THUMB_RADIUS_DP);
        mTrackPaint.setColor(TRACK_COLOR);
        mTrackPaint.setStrokeWidth(DisplayUtility.dp2px(context, TRACK_HEIGHT_DP));
        mThumbPaint.setColor(THUMB_COLOR);
    }

    public int getTickMarkCount() {
        return TICK_MARK_COUNT;
    }

    /**
     * Radius of a tick mark in pixels.
     */
    public float getTickMarkRadius() {
        return mTickMarkRadius;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Moves the thumb to the tick at position, clamped to the ticks. The listener is not called.
     */
    public void setPosition(int position) {
        mPosition = Math.max(0, Math.min(TICK_MARK_COUNT - 1, position));
        mDragX = Float.NaN;
        invalidate();
    }

    public void setOnDiscreteSliderChangeListener(OnDiscreteSliderChangeListener listener) {
        mListener = listener;
    }

    private float firstTickX() {
        return mSidePadding + mTickMarkRadius;
    }

    private float lastTickX() {
        return getWidth() - mSidePadding - mTickMarkRadius;
    }

    private float tickX(int i) {
        return firstTickX() + i * (lastTickX() - firstTickX()) / (TICK_MARK_COUNT - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(firstTickX(), cy, lastTickX(), cy, mTrackPaint);
        for (int i = 0; i < TICK_MARK_COUNT; i++) {
            canvas.drawCircle(tickX(i), cy, mTickMarkRadius, mTrackPaint);
        }
        float thumbX = Float.isNaN(mDragX) ? tickX(mPosition) : mDragX;
        canvas.drawCircle(thumbX, cy, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = Math.max(firstTickX(), Math.min(lastTickX(), event.getX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mDragX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                float interval = (lastTickX() - firstTickX()) / (TICK_MARK_COUNT - 1);
                int position = interval > 0 ? Math.round((x - firstTickX()) / interval) : 0;
                setPosition(position);
                if (mListener != null) {
                    mListener.onPositionChanged(mPosition);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragX = Float.NaN;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
