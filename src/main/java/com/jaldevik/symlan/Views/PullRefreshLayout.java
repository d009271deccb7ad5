package com.jaldevik.symlan.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Wraps one list. Pulling the list down while it is at its top calls
 * OnRefreshListener.onRefresh, and a circle in the set colour shows above the list until
 * setRefreshing(false).
 */
public class PullRefreshLayout extends ViewGroup {

    private View mTarget;
    private OnRefreshListener mListener;
    private boolean mRefreshing = false;
    /**
     * Kept as set; this layout draws one style only.
     */
    private int mRefreshStyle;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    /**
     * The pull that starts a refresh, and the gap kept open above the list while refreshing.
     */
    private final int mRefreshDistance;
    private float mDownY;
    private boolean mDragging = false;
    private int mOffset = 0;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTarget = getChildAt(0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Does not call onRefresh; only a pull does.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        setOffset(refreshing ? mRefreshDistance : 0);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setRefreshStyle(int style) {
        mRefreshStyle = style;
    }

    private void setOffset(int offset) {
        mOffset = offset;
        mTarget.setTranslationY(offset);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The list fills this layout.
        mTarget.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mTarget.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mOffset > 0) {
            // The circle grows with the pull, centred in the gap above the list.
            canvas.drawCircle(getWidth() / 2f, mOffset / 2f, Math.min(mOffset, mRefreshDistance) / 4f, mPaint);
        }
    }

    /**
     * A drag starts with a pull down past the touch slop while the list cannot scroll up.
     */
    private void checkDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing
                && !mTarget.canScrollVertically(-1) && ev.getY() - mDownY > mTouchSlop) {
            mDragging = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        checkDrag(ev);
        return mDragging;
    }

    /**
     * Gets the drag once intercepted, or every touch when the list takes none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            checkDrag(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The list follows half the pull, up to twice the refresh distance.
            setOffset((int) Math.max(0, Math.min((ev.getY() - mDownY) / 2, 2 * mRefreshDistance)));
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            if (mOffset >= mRefreshDistance) {
                setRefreshing(true);
                if (mListener != null) {
                    mListener.onRefresh();
                }
            } else {
                setOffset(0);
            }
        }
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
