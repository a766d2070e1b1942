/*
 * A RecyclerView with a tappable letter strip along its right edge. On its first draw it reads the
 * adapter's section map, sorts the keys into sections and stores the strip geometry in public
 * fields that FastScrollDecoration paints from. A touch in the strip is turned into a row index,
 * stored as currentSection and used to scroll to that section's adapter position. While dragging
 * is set, moves keep doing this outside the strip, until a delayed handler message clears the flag
 * after the finger lifts. The adapter must implement SectionIndexer.
 */
package com.zenrador.guitar.gang.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class FastScrollRecyclerView extends RecyclerView  {
    private Context appContext;
    private boolean indexBuilt = false;
    public float scaledLetterSize;
    public float indexLeft;
    public float indexTop;
    public float letterHeight;
    /**
     * Index letter size in density-independent units; it is static, so every instance shares it,
     * and it must be set before the index is built.
     */
    public static int letterSize = 25;
    public String currentSection;
    public boolean dragging = false;
    public String[] sections;
    private Handler hideHandler;

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
    }

    /**
     * Runs only once, so the sizes and sections come from the first draw, and a later change of
     * adapter or view size does not rebuild them. The map must have at least one key, or
     * sections[0] throws.
     */
    private void buildIndex() {
        HashMap<String,Integer> indexMap = ((com.zenrador.guitar.gang.fastscroll.SectionIndexer) getAdapter()).getIndexMap();
        Set<String> keys = indexMap.keySet();
        ArrayList<String> list = new ArrayList<String>(keys);
        // Keys are sorted by String.compareTo, which compares UTF-16 code units, so upper-case
        // letters come before lower-case ones.
        Collections.sort(list);
        sections = new String[list.size()] ;
        int i = 0;
        for(String section : list) {
            sections[i] = section;
            i++;
        }

        currentSection = sections[0];
        // For example, density 2 makes this 50 px, and indexLeft then becomes width - paddingRight
        // - 60.
        scaledLetterSize = letterSize * appContext.getResources().getDisplayMetrics().density;
        // Rows split the whole view height evenly; for example, 1000 px and 4 sections give 250 px
        // per row.
        letterHeight = getHeight() * 1.0f / sections.length;
        indexLeft = getWidth() - getPaddingRight() - (float) (scaledLetterSize * 1.2);
        // Because letterHeight times the section count equals the height, this comes to about
        // zero, for example (1000 - 250 * 4) / 4 = 0.
        indexTop = (getHeight() - letterHeight * sections.length) / (sections.length);
        indexBuilt = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Building here rather than in the constructor means getWidth and getHeight already hold
        // the laid-out sizes.
        if(!indexBuilt) {
            buildIndex();
        }
        super.onDraw(canvas);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();

        // Claiming the down event here sends the rest of the gesture to this view's own
        // onTouchEvent instead of to its children.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area reaches one letter width to the left of indexLeft and spans the strip's
            // height.
            if (x >= indexLeft - scaledLetterSize && y >= indexTop && y <= indexTop + letterHeight * sections.length) {
                return true;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        final float x = ev.getX();
        final float y = ev.getY();
        int touchPosition;
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (x >= indexLeft - scaledLetterSize && y >= indexTop && y <= indexTop + letterHeight * sections.length)
            {
                Log.e("down", "onTouchEvent: down niche");
                // For example, indexTop 0, no top padding, letterHeight 250 and y 620 give
                // floor(2.48) = 2, which selects sections[2]. The clamps put touches above or
                // below the strip on the first or last row.
                touchPosition = (int) Math.floor((y - getPaddingTop() - indexTop) / letterHeight);
                if (touchPosition < 0) touchPosition = 0;
                if (touchPosition >= sections.length) touchPosition = sections.length - 1;
                this.currentSection = this.sections[touchPosition];
                dragging = true;
                // The map is looked up with the upper-cased section. A section with no such key
                // passes 0 to scrollToPosition.
                scrollToPosition(((com.zenrador.guitar.gang.fastscroll.SectionIndexer) getAdapter()).getIndexMap().containsKey(this.sections[touchPosition].toUpperCase()) ? ((com.zenrador.guitar.gang.fastscroll.SectionIndexer) getAdapter()).getIndexMap().get(this.sections[touchPosition].toUpperCase()) : 0);
                return true;
            }
            else
            {
                Log.e("down", "onTouchEvent: down");
                return super.onTouchEvent(ev);
            }
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
        {
            // Clear the drag highlight shortly after the finger lifts or the gesture is cancelled
            hideHandler = new HideHandler();
            // A new handler is made on each lift, and Handler's no-argument constructor binds it
            // to this thread's looper. The 100 ms message only resets dragging and redraws;
            // currentSection keeps its value.
            hideHandler.sendEmptyMessageDelayed(0, 100);
            if (x >= indexLeft - scaledLetterSize && y >= indexTop && y <= indexTop + letterHeight * sections.length)
            {
                Log.e("up", "onTouchEvent: up niche");
                return true;
            }
            else
            {
                Log.e("up", "onTouchEvent: up");
                return super.onTouchEvent(ev);
            }
        }
        else if (ev.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Once dragging is set, moves anywhere on the view keep choosing sections, clamped to
            // the first or last row.
            if ((dragging) || (x >= indexLeft - scaledLetterSize && y >= indexTop && y <= indexTop + letterHeight * sections.length))
            {
                touchPosition = (int) Math.floor((y - getPaddingTop() - indexTop) / letterHeight);
                if (touchPosition < 0) touchPosition = 0;
                if (touchPosition >= sections.length) touchPosition = sections.length - 1;
                this.currentSection = this.sections[touchPosition];
                dragging = true;
                scrollToPosition(((com.zenrador.guitar.gang.fastscroll.SectionIndexer) getAdapter()).getIndexMap().containsKey(this.sections[touchPosition].toUpperCase()) ? ((com.zenrador.guitar.gang.fastscroll.SectionIndexer) getAdapter()).getIndexMap().get(this.sections[touchPosition].toUpperCase()) : 0);
                return true;
            }
            else
            {
                return super.onTouchEvent(ev);
            }
        }
        else
        {
            // Any other action, such as a second pointer, is consumed and never reaches
            // RecyclerView.
            return true;
        }
    }

    /**
     * It is an inner class so that handleMessage can reset the outer view's dragging flag
     * directly.
     */
    private class HideHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            dragging = false;
            invalidate();
        }
    }
}
