package com.zenrador.guitar.gang.metronome;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zenrador.guitar.gang.R;

/**
 * Simple Activity for holding and control of other Metronome parts.
 */
public class MetronomeActivity extends Activity
{
	// Member fields
	private SoundPool soundPool;
	private int beatSoundId;
	private MetronomeView metronomeView;
	private TextView bpmText;
	
	
	public MetronomeActivity()
	{
		
		super();
		
		// The pool allows one stream at a time, so each new beat can displace a beat that is still
		// playing.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// -1 means no sample is loaded yet. BeatRunnable skips playback while the id is -1.
		beatSoundId = -1;
		
	}
	
	
	private void loadBpm(MetronomeView metronome)
	{
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		float defaultBpm = metronome.getDefaultBpm();
		
		// On first launch nothing is stored, so the view's default BPM applies.
		float oldBpm =
			prefs.getFloat("bpm",
			                           defaultBpm);
		
		metronome.setBpm(oldBpm);
		
	}
	

	private void saveBpm(MetronomeView metronome)
	{
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		float bpm = metronome.getBpm();
		editor.putFloat("bpm", bpm);
		
		// commit() writes synchronously before onPause returns.
		editor.commit();
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metronome);
		
		
		// Make full screen
		getWindow().
		             setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                      android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Pre-load audio
		beatSoundId = soundPool.load(this, R.raw.beat, 1);
		
		bpmText = (TextView) findViewById(R.id.bpm_text);
		Typeface digifont = ResourcesCompat.getFont(this, R.font.digi);
		bpmText.setTypeface(digifont);
		
		// Initialize member variables
		metronomeView = (MetronomeView) findViewById(R.id.metronome_view);
		// Set the beat runnable
		metronomeView.setBeatRunnable(new BeatRunnable());
		// Set the bpm changed runnable
		metronomeView.setBpmChangedRunnable(new BpmTextUpdater());
		// Load old BPM setting
		loadBpm(metronomeView);
		
		// Have the screen stay on while the metronome is running
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}
	
	
	@Override
	protected void onDestroy()
	{
		
		super.onDestroy();
		
		// Frees the pool's native audio resources. The pool is then nulled so later beats find it
		// missing and stay silent.
		soundPool.release();
		soundPool = null;
		
		metronomeView = null;
		
		bpmText = null;
		
	}
	
	
	@Override
	protected void onPause()
	{
		
		super.onPause();
		// Saving in onPause keeps the BPM even if the process is killed before onDestroy runs.
		saveBpm(metronomeView);
		
	}
	
	
	/**
	 * Implementation of {@link Runnable}.
	 * When run, this task fires a sound event.
	 */
	class BeatRunnable implements Runnable
	{
		
		@Override
		public void run()
		{
			
			// Beats can arrive before the sample id is assigned or after onDestroy has cleared the
			// pool.
			if ((soundPool != null) &&
				(beatSoundId != -1))
			{
				
				soundPool.play(beatSoundId, 1, 1, 0, 0, 1);
				
			}
			
		}
		
	}
	
	
	/**
	 * Implementation of {@link Runnable}.
	 * When run, this task updates the text view showing the BPM value.
	 */
	class BpmTextUpdater implements Runnable
	{
		
		@Override
		public void run()
		{
			
			// This rounds a positive BPM to the nearest integer, so 119.6 shows as 120.
			int bpm = (int) (metronomeView.getBpm() + 0.5f);
			bpmText.setText(bpm + " " + getString(R.string.bpm_unit_text));
			
		}
		
	}
	
}
