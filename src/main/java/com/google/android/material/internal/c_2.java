package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R.styleable;

/**
 * Adds support for foregrounds to a {@link LinearLayoutCompat}. The foreground drawable, if non-null, is drawn
 * on top of the children.
 */
public class c_2 extends LinearLayoutCompat {

    // Foreground drawable
    private Drawable foreground;

    // Area available to the foreground and the bounds it is finally drawn in
    private final Rect selfBounds = new Rect();
    /**
     * selfBounds is the area the foreground may occupy and drawBounds receives the result of Gravity.apply. Both
     * are reused, so draw() allocates nothing.
     */
    private final Rect drawBounds = new Rect();

    // Foreground gravity
    private int foregroundGravity = Gravity.FILL;

    // Whether the foreground covers the padding area as well
    protected boolean v = true;

    // Set when the foreground bounds have to be recomputed before the next draw
    boolean w = false;

    public c_2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each attribute falls back to its field default when absent: gravity keeps FILL and the
     * padding flag keeps true.
     */
    public c_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attrs, styleable.ForegroundLinearLayout, defStyleAttr, 0);
        foregroundGravity = a.getInt(styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);
        final Drawable d = a.getDrawable(styleable.ForegroundLinearLayout_android_foreground);
        if (d != null) {
            setForeground(d);
        }

        v = a.getBoolean(styleable.ForegroundLinearLayout_foregroundInsidePadding, true);

        // The TypedArray must be recycled only after every attribute has been read.
        a.recycle();
    }

    /** {@inheritDoc} */
    @Override
    public void draw(Canvas canvas) {
        // Children are drawn by super.draw first, so the foreground ends up on top of them.
        super.draw(canvas);

        if (foreground != null) {
            // Bounds are recomputed only after a size change or a changed layout. Otherwise the
            // bounds set on the drawable last time stay in use.
            if (w) {

                w = false;

                // These are the view's own coordinates, so the area starts at 0,0.
                final int width = getRight() - getLeft();
                final int height = getBottom() - getTop();

                if (v) {
                    selfBounds.set(0, 0, width, height);
                } else {
                    // This leaves the padding uncovered. With padding 8 on every side, a 100x60
                    // view gives 8,8 to 92,52.
                    selfBounds.set(
                            getPaddingLeft(),
                            getPaddingTop(),
                            width - getPaddingRight(),
                            height - getPaddingBottom());
                }

                // A 24x24 drawable with CENTER gravity in a 0,0 to 100,60 area gets bounds 38,18
                // to 62,42. With FILL the intrinsic size is ignored and the whole area is used.
                final int foregroundWidth = foreground.getIntrinsicWidth();
                final int foregroundHeight = foreground.getIntrinsicHeight();
                Gravity.apply(
                        foregroundGravity,
                        foregroundWidth,
                        foregroundHeight,
                        selfBounds,
                        drawBounds);

                foreground.setBounds(drawBounds);
            }
            foreground.draw(canvas);
        }
    }

    /** {@inheritDoc} */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (foreground != null) {
            // This forwards the touch hotspot so a hotspot-aware foreground follows it like the
            // view's own drawables.
            foreground.setHotspot(x, y);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful drawables are updated with the current state. Others ignore it.
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    /**
     * Returns the drawable used as the foreground of this layout. The foreground drawable, if
     * non-null, is always drawn on top of the children.
     *
     * @return A Drawable or null if no foreground was set.
     */
    @Override
    public Drawable getForeground() {
        return foreground;
    }

    /**
     * Returns the gravity used to position or stretch the foreground drawable inside this
     * layout based on its size and the layout size.
     *
     * @return An integer holding a gravity value.
     * @see #setForegroundGravity(int)
     * @see Gravity
     */
    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();

        if (foreground != null) {
            // This skips any running state transition on the foreground, as super does for the
            // view's own drawables.
            foreground.jumpToCurrentState();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The flag is OR-ed rather than assigned, so a recompute requested by onSizeChanged
        // survives a later unchanged layout pass.
        w |= changed;
    }

    /** {@inheritDoc} */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The parameter w shadows the field, hence this.w.
        this.w = true;
    }

    /**
     * Supply a Drawable that is to be rendered on top of all of the child views in the layout.
     *
     * @param drawable The Drawable to be drawn on top of the children.
     */
    @Override
    public void setForeground(Drawable drawable) {
        // Setting the same drawable again does nothing.
        if (foreground != drawable) {
            if (foreground != null) {
                // The old drawable is detached so it can no longer invalidate or schedule work on
                // this view.
                foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }

            foreground = drawable;

            if (drawable != null) {
                // Drawing must be enabled or draw() would not run and the foreground would never
                // appear.
                setWillNotDraw(false);
                // The callback lets the drawable invalidate this view. verifyDrawable accepts it
                // because of the check against foreground.
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // This syncs the new drawable with the current state at once instead of
                    // waiting for the next state change.
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    /**
     * Describes how the foreground is positioned.
     *
     * @param foregroundGravity See {@link Gravity}
     * @see #getForegroundGravity()
     */
    @Override
    public void setForegroundGravity(int foregroundGravity) {
        if (this.foregroundGravity != foregroundGravity) {
            // A missing axis is filled in. For example, CENTER_VERTICAL becomes
            // CENTER_VERTICAL|START, and 0 becomes TOP|START.
            if ((foregroundGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.START;
            }

            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }

            this.foregroundGravity = foregroundGravity;

            if (this.foregroundGravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            requestLayout();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the foreground here is what lets its invalidations and scheduled frames reach
        // this view.
        return super.verifyDrawable(who) || who == foreground;
    }

}
