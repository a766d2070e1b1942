package com.zenrador.guitar.gang.metronome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.zenrador.guitar.gang.R;

/**
 * The metronome itself. A tap starts or stops it; while running, the beat runnable is run once
 * per beat on the UI thread. A vertical drag changes the BPM (up raises it) within 40 to 208.
 * Every BPM change runs the bpm-changed runnable. It draws a filled circle while running and a
 * ring while stopped.
 */
public class MetronomeView extends View
{
	
	private static final float DEFAULT_BPM = 120;
	private static final float MIN_BPM = 40;
	private static final float MAX_BPM = 208;
	// Drag distance, in dp, for one BPM
	private static final float DP_PER_BPM = 4;
	
	private float bpm = DEFAULT_BPM;
	private boolean running = false;
	
	private Runnable beatRunnable;
	private Runnable bpmChangedRunnable;
	
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	
	private float downY;
	private float downBpm;
	private boolean dragging;
	
	/**
	 * Runs the beat runnable, then schedules itself again one beat later at the current BPM.
	 */
	private final Runnable beatTask = new Runnable()
	{
		
		@Override
		public void run()
		{
			
			beatRunnable.run();
			handler.postDelayed(this, (long) (60000 / bpm));
			
		}
		
	};
	
	
	public MetronomeView(Context context, AttributeSet attrs)
	{
		
		super(context, attrs);
		
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		
	}
	
	
	public float getDefaultBpm()
	{
		
		return DEFAULT_BPM;
		
	}
	
	
	public float getBpm()
	{
		
		return bpm;
		
	}
	
	
	public void setBpm(float bpm)
	{
		
		this.bpm = clamp(bpm);
		bpmChangedRunnable.run();
		
	}
	
	
	private static float clamp(float bpm)
	{
		
		return Math.max(MIN_BPM, Math.min(MAX_BPM, bpm));
		
	}
	
	
	public void setBeatRunnable(Runnable beatRunnable)
	{
		
		this.beatRunnable = beatRunnable;
		
	}
	
	
	public void setBpmChangedRunnable(Runnable bpmChangedRunnable)
	{
		
		this.bpmChangedRunnable = bpmChangedRunnable;
		
	}
	
	
	private void start()
	{
		
		running = true;
		handler.post(beatTask);
		invalidate();
		
	}
	
	
	private void stop()
	{
		
		running = false;
		handler.removeCallbacks(beatTask);
		invalidate();
		
	}
	
	
	@Override
	public boolean performClick()
	{
		
		super.performClick();
		
		if (running)
		{
			stop();
		}
		else
		{
			start();
		}
		return true;
		
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		switch (event.getAction())
		{
			
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				downBpm = bpm;
				dragging = false;
				return true;
			
			case MotionEvent.ACTION_MOVE:
				float distance = downY - event.getY();
				if (!dragging && Math.abs(distance) > touchSlop)
				{
					dragging = true;
				}
				if (dragging)
				{
					float density = getResources().getDisplayMetrics().density;
					float newBpm = clamp(downBpm + distance / (DP_PER_BPM * density));
					if (newBpm != bpm)
					{
						setBpm(newBpm);
					}
				}
				return true;
			
			case MotionEvent.ACTION_UP:
				if (!dragging)
				{
					performClick();
				}
				return true;
			
			default:
				return super.onTouchEvent(event);
			
		}
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		
		super.onDraw(canvas);
		
		paint.setStyle(running ? Paint.Style.FILL : Paint.Style.STROKE);
		float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
		
	}
	
	
	@Override
	protected void onDetachedFromWindow()
	{
		
		stop();
		super.onDetachedFromWindow();
		
	}
	
}
