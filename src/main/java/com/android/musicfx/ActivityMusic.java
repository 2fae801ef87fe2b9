/*
 * Shows an equalizer for the audio session passed in the starting intent, with one bar per band.
 * With no session extra it shows a text and creates no Equalizer. Otherwise it creates and enables
 * an Equalizer on that session and builds one bar per band. Each bar's progress 0..(max - min)
 * maps to the band level min..max, and any change is written straight to the effect. onDestroy
 * releases the effect. When the edge-to-edge flag is on, the bar container is padded by the
 * system-bar insets.
 */
package com.android.musicfx;

import android.app.Activity;
import android.graphics.Insets;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.media.audio.Flags;
import com.android.musicfx.seekbar.SeekBar;

/**
 * The equalizer of the audio session that ActivitySRS hands over: one bar per band.
 */
public class ActivityMusic extends Activity {
	/**
	 * Stays null on the no-session path, which is why onDestroy checks it before releasing.
	 */
	private Equalizer mEqualizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_main);
		LinearLayout bands = (LinearLayout) findViewById(R.id.bands);
		if (Flags.musicFxEdgeToEdge()) {
			getWindow().setDecorFitsSystemWindows(false);
			// Pads the container by the system-bar insets so its bars do not sit under the status
			// or navigation bar; the insets are returned unconsumed.
			bands.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
					v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
					return insets;
				}
			});
		}

		// ERROR_BAD_VALUE doubles as the "no extra" sentinel, so a missing session and a session
		// equal to that constant are treated alike.
		int audioSession = getIntent().getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION,
				AudioEffect.ERROR_BAD_VALUE);
		if (audioSession == AudioEffect.ERROR_BAD_VALUE) {
			TextView noSession = new TextView(this);
			noSession.setText(R.string.no_session);
			bands.addView(noSession);
			// Returning here leaves mEqualizer null and adds no bars, so the text is the only
			// child.
			return;
		}
		mEqualizer = new Equalizer(0, audioSession);
		mEqualizer.setEnabled(true);
		short[] levelRange = mEqualizer.getBandLevelRange();
		// Progress must start at 0, so levels are shifted by minLevel: with a range of -1500..1500
		// the bar max is 3000, and a level of 0 shows as progress 1500.
		final short minLevel = levelRange[0];
		short maxLevel = levelRange[1];
		for (short band = 0; band < mEqualizer.getNumberOfBands(); band++) {
			// A final copy of the loop counter, because the listener below captures it and needs
			// it fixed per bar.
			final short bandIndex = band;
			SeekBar bandSeekBar = new SeekBar(this);
			bandSeekBar.setMax(maxLevel - minLevel);
			bandSeekBar.setProgress(mEqualizer.getBandLevel(band) - minLevel);
			bandSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Undoes the shift: progress 3000 with minLevel -1500 sets level 1500.
					// fromUser is ignored, so programmatic setProgress calls also change the
					// effect.
					mEqualizer.setBandLevel(bandIndex, (short) (progress + minLevel));
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			bands.addView(bandSeekBar);
		}
	}

	@Override
	protected void onDestroy() {
		if (null != mEqualizer) {
			mEqualizer.release();
		}
		// Releases the effect before the superclass tears down the activity.
		super.onDestroy();
	}
}
