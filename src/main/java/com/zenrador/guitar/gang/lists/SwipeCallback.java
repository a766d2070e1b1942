/*
 * Runs ItemTouchHelper swipes on recording rows by moving only each row's foreground layout, so
 * the background layout stays in place behind it. Drawing, selection and reset all go to the
 * default UI helper with that foreground view. A finished swipe is passed to a SwipeListener
 * together with the holder's adapter position. Every holder passed in must be a
 * RecordingAdapter.RecordingViewHolder, or the casts throw.
 */
package com.zenrador.guitar.gang.lists;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeCallback extends androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback {

    private SwipeListener listener;
    public SwipeCallback(int dragDirs, int swipeDirs, SwipeListener swipeListener) {
        super(dragDirs, swipeDirs);
        listener = swipeListener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts every move without changing any adapter data.
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final RelativeLayout foregroundView = ((RecordingAdapter.RecordingViewHolder) viewHolder).foregroundView;
        // Undoes what the helper applied to the foreground view while the row was being swiped.
        androidx.recyclerview.widget.ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public int convertToAbsoluteDirection(int dragFlags, int swipeFlags) {
        return super.convertToAbsoluteDirection(dragFlags, swipeFlags);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((RecordingAdapter.RecordingViewHolder) viewHolder).foregroundView;
        // dX and dY move only the foreground view, so the item view itself stays where it is.
        androidx.recyclerview.widget.ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((RecordingAdapter.RecordingViewHolder) viewHolder).foregroundView;
        androidx.recyclerview.widget.ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes null here when a swipe or drag ends, which the check skips.
        if(viewHolder != null) {
            final RelativeLayout foregroundView = ((RecordingAdapter.RecordingViewHolder) viewHolder).foregroundView;
            androidx.recyclerview.widget.ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Hands the listener the holder, the direction and viewHolder.getAdapterPosition() read at swipe time.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    public interface SwipeListener {
        void onSwiped(RecyclerView.ViewHolder vHolder, int direction, int position);
    }
}
