/*
 * Extends BottomSheetBehavior so that dragging can be switched off at runtime. While locked, each
 * touch and nested-scroll callback it overrides either returns false or skips the superclass call,
 * so the sheet neither takes touches nor follows scrolling content. While unlocked, each one
 * defers to the superclass unchanged.
 */
package com.valsania.voicerecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * 引数指定でドラッグ操作の可を切替可能なBottomSheetBehavior
 */
class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V>
{
    /**
     * False by default, so the sheet behaves normally until setLocked(true).
     */
    private boolean m_isLocked = false;

    /**
     * The (Context, AttributeSet) constructor lets the behavior be created from a layout
     * attribute.
     */
    public LockableBottomSheetBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public void setLocked(boolean locked) { m_isLocked = locked; }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
    {
        if (m_isLocked)
        {
            // Returning false leaves the touch stream to the child views.
            return false;
        }

        return super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
    {
        if (m_isLocked)
        {
            // Not consuming the event means the sheet does not move with a drag.
            return false;
        }

        return super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull V child, @NonNull View directTargetChild,
                                       @NonNull View target, int axes, int type)
    {
        if (m_isLocked)
        {
            // Declining the nested scroll at its start keeps the sheet out of that scroll gesture.
            return false;
        }

        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type)
    {
        // Skipping the superclass leaves consumed untouched, so the scrolling child keeps the
        // whole distance.
        if (!m_isLocked)
        {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                   @NonNull View target, int type)
    {
        if (!m_isLocked)
        {
            // Runs only when unlocked; while locked the sheet is not settled into a new state.
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                    @NonNull View target, float velocityX, float velocityY)
    {
        if (m_isLocked)
        {
            // The fling is left to the scrolling child.
            return false;
        }

        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    /**
     * Empty; the constructor calls it with defStyleAttr 0.
     */
    private void init(AttributeSet attrs, int defStyleAttr) {}

}
