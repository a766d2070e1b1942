package com.zenrador.guitar.gang.lists;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Every holder is cast to RecordingAdapter.RecordingViewHolder, so this callback only fits lists
 * built by that adapter.
 */
public class SwipeCallback extends androidx.recyclerview.widget.g.i {

    private SwipeListener listener;
    public SwipeCallback(int dragDirs, int swipeDirs, SwipeListener swipeListener) {
        super(dragDirs, swipeDirs);
        listener = swipeListener;
    }

    @Override
    public boolean z(RecyclerView recyclerView, RecyclerView.d0 viewHolder, RecyclerView.d0 target) {
        // Any drag target is accepted, and no reordering happens here.
        return true;
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        // Acts on the foreground layer only; backgroundView is left where it is.
        final RelativeLayout foregroundView = ((RecordingAdapter.RecordingViewHolder) viewHolder).foregroundView;
        androidx.recyclerview.widget.g.f.i().a(foregroundView);
    }

    @Override
    public int d(int dragFlags, int swipeFlags) {
        return super.d(dragFlags, swipeFlags);
    }

    @Override
    public void v(Canvas c, RecyclerView recyclerView, RecyclerView.d0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Passes the swipe offsets to the foreground layer alone, never to the whole item view.
        final RelativeLayout foregroundView = ((RecordingAdapter.RecordingViewHolder) viewHolder).foregroundView;
        androidx.recyclerview.widget.g.f.i().d(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void w(Canvas c, RecyclerView recyclerView, RecyclerView.d0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((RecordingAdapter.RecordingViewHolder) viewHolder).foregroundView;
        androidx.recyclerview.widget.g.f.i().c(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void B(RecyclerView.d0 viewHolder, int actionState) {
        // viewHolder can be null here, so it is checked before the cast.
        if(viewHolder != null) {
            final RelativeLayout foregroundView = ((RecordingAdapter.RecordingViewHolder) viewHolder).foregroundView;
            androidx.recyclerview.widget.g.f.i().b(foregroundView);
        }
    }

    @Override
    public void C(RecyclerView.d0 viewHolder, int direction) {
        // Hands the listener the holder, the direction and viewHolder.r() read at swipe time.
        listener.onSwiped(viewHolder, direction, viewHolder.r());
    }

    public interface SwipeListener {
        void onSwiped(RecyclerView.d0 vHolder, int direction, int xPosition);
    }
}
