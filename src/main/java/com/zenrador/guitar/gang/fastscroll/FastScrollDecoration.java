/*
 * Draws a vertical letter index over a FastScrollRecyclerView, using the layout values and
 * sections that the view works out when it builds its index. Each section label is drawn
 * upper-cased in its own row. The label that matches the view's currentSection is drawn larger in
 * bold black, and the others are drawn gray and semi-transparent.
 */
package com.zenrador.guitar.gang.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.recyclerview.widget.RecyclerView;

public class FastScrollDecoration extends RecyclerView.ItemDecoration {
    private Context context;

    public FastScrollDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // The cast means this decoration may only be added to a FastScrollRecyclerView, and that
        // view's sections must already be built, which first happens in its onDraw.
        FastScrollRecyclerView fsrv = (FastScrollRecyclerView) parent;
        float scaledLetterSize = fsrv.scaledLetterSize;
        float indexLeft = fsrv.indexLeft;
        float letterHeight = fsrv.letterHeight;
        float indexTop = fsrv.indexTop;
        String[] sections = fsrv.sections;
        String currentSection = fsrv.currentSection;
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        float textWidth;
        for (int i = 0; i < sections.length; i++) {
            // The match ignores case, and a null or empty currentSection leaves every label gray.
            if ((currentSection != null) && (!currentSection.equals("")) && (sections[i].toUpperCase().equals(currentSection.toUpperCase())))  {
                textPaint.setColor(Color.BLACK);
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                textPaint.setAlpha(255);
                textPaint.setFakeBoldText(true);
                // A highlighted label is 5 pixels larger than the normal half-letter size; for
                // example, a scaledLetterSize of 50 gives 30 for the highlight and 25 for the
                // other labels.
                textPaint.setTextSize((scaledLetterSize / 2) + 5);
                textWidth = textPaint.measureText(sections[i].toUpperCase());
                // Each label is centred in a column scaledLetterSize wide that starts at
                // indexLeft, and its baseline sits at the bottom of row i; with letterHeight 250
                // and no top offset, the first label's baseline is at y 250.
                c.drawText(sections[i].toUpperCase(), indexLeft + (scaledLetterSize - textWidth) / 2, indexTop + parent.getPaddingTop() + letterHeight * (i + 1), textPaint);
                textPaint.setTextSize(scaledLetterSize);
            }
            else
            {
                textPaint.setColor(Color.GRAY);
                textPaint.setAlpha(180);
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                textPaint.setTextSize((scaledLetterSize / 2));
                textWidth = textPaint.measureText(sections[i].toUpperCase());
                c.drawText(sections[i].toUpperCase(), indexLeft + (scaledLetterSize - textWidth) / 2, indexTop + parent.getPaddingTop() + letterHeight * (i + 1), textPaint);
            }
        }

    }
}
