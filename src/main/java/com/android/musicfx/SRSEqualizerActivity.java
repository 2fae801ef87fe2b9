/*
 * Lets the user set three audio effect sliders, definition, trubass and space, with separate
 * values for a plugged headset and for the built-in output, and sends each change straight to
 * AudioManager parameters. onCreate and the headset receiver load the saved values from the "SRS"
 * preferences into the bars. Each picks the Ext or Int keys by the static isHeadsetPlug flag,
 * which the receiver sets from each ACTION_HEADSET_PLUG broadcast. The slider listeners keep the
 * current progress in per-output fields and send it as a fraction of the bar's maximum. Confirm
 * saves those fields, while cancel and back resend the saved values instead. Each of the three
 * then opens ActivitySRS and closes this screen, but only once a 400 ms timer has set isStart.
 */
package com.android.musicfx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.android.musicfx.seekbar.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class SRSEqualizerActivity extends Activity {
	
	/**
	 * Last progress seen by each listener, kept apart per output. They start at 0 and change in
	 * the listeners and when a plug change reloads the bars, and confirm saves them as they stand.
	 */
	int definitionNowProgressExt = 0;
	int trubassNowProgressExt = 0;
	int spaceNowProgressExt = 0;
	
	int definitionNowProgressInt = 0;
	int trubassNowProgressInt = 0;
	int spaceNowProgressInt = 0;
	
	/**
	 * Static, so every instance of this activity shares it and it outlives a single instance. The
	 * receiver sets it, and onCreate, the listeners, confirm and readFromXML read it to choose
	 * between Ext and Int keys and parameter prefixes.
	 */
	public static boolean isHeadsetPlug = false;
	/**
	 * Set to true on the timer's thread 400 ms after onCreate; until then confirm, cancel and the
	 * back key do nothing.
	 */
	private boolean isStart = false;
	
	/**
	 * Kept as fields so onDestroy can cancel the pending delay.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.music_srs);
		
		SeekBar definitionSeekBar = (SeekBar)findViewById(R.id.definition);
		definitionSeekBar.setOnSeekBarChangeListener(definitionSeekBarListener);
        
        SeekBar trubassSeekBar = (SeekBar)findViewById(R.id.trubass);
        trubassSeekBar.setOnSeekBarChangeListener(trubassSeekBarListener);
        
        SeekBar spaceSeekBar = (SeekBar)findViewById(R.id.space);
        spaceSeekBar.setOnSeekBarChangeListener(spaceSeekBarListener);
        
		Button confirmButton = (Button)findViewById(R.id.confirm);
		confirmButton.setOnClickListener(confirmListerner);
		
		Button cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListerner);
		
		// Keys not yet saved read as 0, so a first run shows every bar at 0.
		SharedPreferences confirmSharedPreferences = getSharedPreferences("SRS", MODE_PRIVATE);
		// Uses isHeadsetPlug as it stands at creation, which may still hold a value from an
		// earlier instance because the receiver has not run yet; onResume reloads the bars once it
		// knows the current state. Unlike the receiver, this branch does not copy the loaded
		// values into the progress fields.
		if(isHeadsetPlug) {
			int definitionNowProgressFromXML = confirmSharedPreferences.getInt("definitionSeekBarExt", 0);
			definitionSeekBar.setProgress(definitionNowProgressFromXML);
			
			int trubassNowProgressFromXML = confirmSharedPreferences.getInt("trubassSeekBarExt", 0);
			trubassSeekBar.setProgress(trubassNowProgressFromXML);
			
			int spaceNowProgressFromXML = confirmSharedPreferences.getInt("spaceSeekBarExt", 0);
			spaceSeekBar.setProgress(spaceNowProgressFromXML);
		} else {
			int definitionNowProgressFromXML = confirmSharedPreferences.getInt("definitionSeekBarInt", 0);
			definitionSeekBar.setProgress(definitionNowProgressFromXML);
			
			int trubassNowProgressFromXML = confirmSharedPreferences.getInt("trubassSeekBarInt", 0);
			trubassSeekBar.setProgress(trubassNowProgressFromXML);
			
			int spaceNowProgressFromXML = confirmSharedPreferences.getInt("spaceSeekBarInt", 0);
			spaceSeekBar.setProgress(spaceNowProgressFromXML);
		}
		
		// Buttons and the back key only react after a short delay
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				isStart = true;
			}
		}; 
		// Runs once, 400 ms later, on the Timer's own background thread.
		mTimer.schedule(mTimerTask, 400);
	}
	
	@Override
	protected void onResume() {	
		if(null == mHeadsetPlugUnplugBroadcastReceiver) {	
			mHeadsetPlugUnplugBroadcastReceiver = new HeadsetPlugUnplugBroadcastReceiver();
		}
		// ACTION_HEADSET_PLUG is a sticky broadcast, so registerReceiver returns the last one
		// sent, if any. Passing it to onReceive at once sets isHeadsetPlug and reloads the bars
		// for the current output without waiting for the next plug event. A null result leaves the
		// flag and bars as they were.
		Intent intent = registerReceiver(mHeadsetPlugUnplugBroadcastReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		if(intent != null) {
			mHeadsetPlugUnplugBroadcastReceiver.onReceive(this, intent);
		}
		super.onResume();
	}

	private HeadsetPlugUnplugBroadcastReceiver mHeadsetPlugUnplugBroadcastReceiver;

	public class HeadsetPlugUnplugBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
				// Any state other than 1, including a missing extra that defaults to 0, counts as
				// unplugged.
				int state = intent.getIntExtra("state", 0);
				if(1 == state) {	
					isHeadsetPlug = true;
				} else {
					isHeadsetPlug = false;
				}
				
				SharedPreferences confirmSharedPreferences = getSharedPreferences("SRS", MODE_PRIVATE);
				// The bars are looked up again because onCreate kept them only in locals; the
				// listeners set here are the same objects onCreate set.
				SeekBar definitionSeekBar = (SeekBar)findViewById(R.id.definition);
				definitionSeekBar.setOnSeekBarChangeListener(definitionSeekBarListener);
				SeekBar trubassSeekBar = (SeekBar)findViewById(R.id.trubass);
				trubassSeekBar.setOnSeekBarChangeListener(trubassSeekBarListener);
				SeekBar spaceSeekBar = (SeekBar)findViewById(R.id.space);
				spaceSeekBar.setOnSeekBarChangeListener(spaceSeekBarListener);
				
				// Only the fields for the output just detected are overwritten with saved values,
				// so a later confirm saves these even if no bar is touched; the other output's
				// fields keep their last values.
				if(isHeadsetPlug) {
					int definitionNowProgressFromXML = confirmSharedPreferences.getInt("definitionSeekBarExt", 0);
					definitionSeekBar.setProgress(definitionNowProgressFromXML);
					definitionNowProgressExt = definitionNowProgressFromXML;
					
					int trubassNowProgressFromXML = confirmSharedPreferences.getInt("trubassSeekBarExt", 0);
					trubassSeekBar.setProgress(trubassNowProgressFromXML);
					trubassNowProgressExt = trubassNowProgressFromXML;
					
					int spaceNowProgressFromXML = confirmSharedPreferences.getInt("spaceSeekBarExt", 0);
					spaceSeekBar.setProgress(spaceNowProgressFromXML);
					spaceNowProgressExt = spaceNowProgressFromXML;
				} else {
					int definitionNowProgressFromXML = confirmSharedPreferences.getInt("definitionSeekBarInt", 0);
					definitionSeekBar.setProgress(definitionNowProgressFromXML);
					definitionNowProgressInt = definitionNowProgressFromXML;
					
					int trubassNowProgressFromXML = confirmSharedPreferences.getInt("trubassSeekBarInt", 0);
					trubassSeekBar.setProgress(trubassNowProgressFromXML);
					trubassNowProgressInt = trubassNowProgressFromXML;
					
					int spaceNowProgressFromXML = confirmSharedPreferences.getInt("spaceSeekBarInt", 0);
					spaceSeekBar.setProgress(spaceNowProgressFromXML);
					spaceNowProgressInt = spaceNowProgressFromXML;
				}
			}
		}
	}
	
	@Override
	protected void onPause() {	
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws, so the two calls must stay balanced.
		unregisterReceiver(mHeadsetPlugUnplugBroadcastReceiver);
		super.onPause();
	}

	/**
	 * Saves the per-output progress fields, not the bars read afresh, and then moves to
	 * ActivitySRS.
	 */
	OnClickListener confirmListerner = new OnClickListener(){
		
		public void onClick(View v) {
			// Clicks during the first 400 ms are ignored.
			if(isStart) {
				SharedPreferences confirmSharedPreferences = getSharedPreferences("SRS", MODE_PRIVATE);
				Editor editor = confirmSharedPreferences.edit();
				// Only the three keys for the current output are written; the other output's saved
				// values stay as they were.
				if(isHeadsetPlug) {
					editor.putInt("definitionSeekBarExt", definitionNowProgressExt);
					editor.putInt("trubassSeekBarExt", trubassNowProgressExt);
					editor.putInt("spaceSeekBarExt", spaceNowProgressExt);
				} else {
					editor.putInt("definitionSeekBarInt", definitionNowProgressInt);
					editor.putInt("trubassSeekBarInt", trubassNowProgressInt);
					editor.putInt("spaceSeekBarInt", spaceNowProgressInt);
				}
				// commit writes synchronously and returns only once the values are stored.
				editor.commit();
				// finish only marks the activity to close; the lines below still run and start
				// ActivitySRS.
				finish();
				Intent intent = new Intent();
				intent.setClass(SRSEqualizerActivity.this, ActivitySRS.class);
				startActivity(intent);
				finish();
			} 
		}
	};
	
	OnClickListener cancelListerner = new OnClickListener(){
		public void onClick(View v) {
			if(isStart) {
				// Slider moves were already sent to the audio system as they happened, so cancel
				// resends the saved values to undo them before leaving.
				readFromXML();
				Intent intent = new Intent();
				intent.setClass(SRSEqualizerActivity.this, ActivitySRS.class);
				startActivity(intent);	
				
				finish();
			} 
		}
	};
	
	/**
	 * All three callbacks do the same work, so a value is sent at touch start, while dragging and
	 * at release. Each time they resend the enable and preset settings, store the progress in the
	 * field for the current output, and send that progress divided by getMax().
	 */
	private SeekBar.OnSeekBarChangeListener definitionSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			AudioManager AudioMan = (AudioManager)getSystemService(AUDIO_SERVICE);
			AudioMan.setParameters("srs_cfg:trumedia_enable=1");
			AudioMan.setParameters("srs_cfg:trumedia_preset=10");
			if(isHeadsetPlug) {
				definitionNowProgressExt = seekBar.getProgress();
				// Computed in double so integer division does not truncate. Progress 250 with max
				// 1000 gives 0.25, which is narrowed to float before being appended to the
				// parameter string.
				float nowProgressValue = (float)(definitionNowProgressExt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_ext:wowhd_definition_slide=" + nowProgressValue);
			} else {
				definitionNowProgressInt = seekBar.getProgress();
				float nowProgressValue = (float)(definitionNowProgressInt * 1.0 / (seekBar.getMax() * 1.0));
				// Same value under the srs_user_int prefix, used when no headset is plugged in.
				AudioMan.setParameters("srs_user_int:wowhd_definition_slide=" + nowProgressValue);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			AudioManager AudioMan = (AudioManager)getSystemService(AUDIO_SERVICE);
			AudioMan.setParameters("srs_cfg:trumedia_enable=1");
			AudioMan.setParameters("srs_cfg:trumedia_preset=10");
			if(isHeadsetPlug) {
				definitionNowProgressExt = seekBar.getProgress();
				float nowProgressValue = (float)(definitionNowProgressExt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_ext:wowhd_definition_slide=" + nowProgressValue);
			} else {
				definitionNowProgressInt = seekBar.getProgress();
				float nowProgressValue = (float)(definitionNowProgressInt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_int:wowhd_definition_slide=" + nowProgressValue);
			}
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			AudioManager AudioMan = (AudioManager)getSystemService(AUDIO_SERVICE);
			AudioMan.setParameters("srs_cfg:trumedia_enable=1");
			AudioMan.setParameters("srs_cfg:trumedia_preset=10");
			if(isHeadsetPlug) {
				definitionNowProgressExt = seekBar.getProgress();
				float nowProgressValue = (float)(definitionNowProgressExt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_ext:wowhd_definition_slide=" + nowProgressValue);
			} else {
				definitionNowProgressInt = seekBar.getProgress();
				float nowProgressValue = (float)(definitionNowProgressInt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_int:wowhd_definition_slide=" + nowProgressValue);
			}
		}
    };
    
    /**
     * Same pattern as the definition listener, driving the wowhd_trubass_slide parameter and the
     * trubass fields.
     */
    private SeekBar.OnSeekBarChangeListener trubassSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			AudioManager AudioMan = (AudioManager)getSystemService(AUDIO_SERVICE);
			AudioMan.setParameters("srs_cfg:trumedia_enable=1");
			AudioMan.setParameters("srs_cfg:trumedia_preset=10");
			if(isHeadsetPlug) {
				trubassNowProgressExt = seekBar.getProgress();
				float nowProgressValue = (float)(trubassNowProgressExt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_ext:wowhd_trubass_slide=" + nowProgressValue);
			} else {
				trubassNowProgressInt = seekBar.getProgress();
				float nowProgressValue = (float)(trubassNowProgressInt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_int:wowhd_trubass_slide=" + nowProgressValue);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			AudioManager AudioMan = (AudioManager)getSystemService(AUDIO_SERVICE);
			AudioMan.setParameters("srs_cfg:trumedia_enable=1");
			AudioMan.setParameters("srs_cfg:trumedia_preset=10");
			if(isHeadsetPlug) {
				trubassNowProgressExt = seekBar.getProgress();
				float nowProgressValue = (float)(trubassNowProgressExt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_ext:wowhd_trubass_slide=" + nowProgressValue);
			} else {
				trubassNowProgressInt = seekBar.getProgress();
				float nowProgressValue = (float)(trubassNowProgressInt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_int:wowhd_trubass_slide=" + nowProgressValue);
			}
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			AudioManager AudioMan = (AudioManager)getSystemService(AUDIO_SERVICE);
			AudioMan.setParameters("srs_cfg:trumedia_enable=1");
			AudioMan.setParameters("srs_cfg:trumedia_preset=10");
			if(isHeadsetPlug) {
				trubassNowProgressExt = seekBar.getProgress();
				float nowProgressValue = (float)(trubassNowProgressExt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_ext:wowhd_trubass_slide=" + nowProgressValue);
			} else {
				trubassNowProgressInt = seekBar.getProgress();
				float nowProgressValue = (float)(trubassNowProgressInt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_int:wowhd_trubass_slide=" + nowProgressValue);
			}
		}
    };
    
    /**
     * Same pattern again for the space bar; its parameter name is wowhd_space, without the _slide
     * suffix of the other two.
     */
    private SeekBar.OnSeekBarChangeListener spaceSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			AudioManager AudioMan = (AudioManager)getSystemService(AUDIO_SERVICE);
			AudioMan.setParameters("srs_cfg:trumedia_enable=1");
			AudioMan.setParameters("srs_cfg:trumedia_preset=10");
			if(isHeadsetPlug) {
				spaceNowProgressExt = seekBar.getProgress();
				float nowProgressValue = (float)(spaceNowProgressExt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_ext:wowhd_space=" + nowProgressValue);
			} else {
				spaceNowProgressInt = seekBar.getProgress();
				float nowProgressValue = (float)(spaceNowProgressInt * 1.0 / (seekBar.getMax() * 1.0)); 
				AudioMan.setParameters("srs_user_int:wowhd_space=" + nowProgressValue);
			}
			
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			AudioManager AudioMan = (AudioManager)getSystemService(AUDIO_SERVICE);
			AudioMan.setParameters("srs_cfg:trumedia_enable=1");
			AudioMan.setParameters("srs_cfg:trumedia_preset=10");
			if(isHeadsetPlug) {
				spaceNowProgressExt = seekBar.getProgress();
				float nowProgressValue = (float)(spaceNowProgressExt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_ext:wowhd_space=" + nowProgressValue);
			} else {
				spaceNowProgressInt = seekBar.getProgress();
				float nowProgressValue = (float)(spaceNowProgressInt * 1.0 / (seekBar.getMax() * 1.0)); 
				AudioMan.setParameters("srs_user_int:wowhd_space=" + nowProgressValue);
			}
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			AudioManager AudioMan = (AudioManager)getSystemService(AUDIO_SERVICE);
			AudioMan.setParameters("srs_cfg:trumedia_enable=1");
			AudioMan.setParameters("srs_cfg:trumedia_preset=10");
			if(isHeadsetPlug) {
				spaceNowProgressExt = seekBar.getProgress();
				float nowProgressValue = (float)(spaceNowProgressExt * 1.0 / (seekBar.getMax() * 1.0));
				AudioMan.setParameters("srs_user_ext:wowhd_space=" + nowProgressValue);
			} else {
				spaceNowProgressInt = seekBar.getProgress();
				float nowProgressValue = (float)(spaceNowProgressInt * 1.0 / (seekBar.getMax() * 1.0)); 
				AudioMan.setParameters("srs_user_int:wowhd_space=" + nowProgressValue);
			}
		}
    };
    
    /**
     * Handles only the first press of the back key (repeat count 0); held-key repeats and all
     * other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK   && event.getRepeatCount() == 0) {
            // Before isStart is set, returns false without calling the superclass, so the back
            // press is not acted on here.
            if(!isStart) {
            	return false;
            }
            // Back acts like cancel: the saved values are resent, ActivitySRS is started and this
            // screen closes, and returning true marks the key as consumed.
            readFromXML();
            Intent intent = new Intent();
			intent.setClass(SRSEqualizerActivity.this, ActivitySRS.class);
			startActivity(intent);	
			
			finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    // Re-applies the saved slider values to the audio effect
    private void readFromXML(){
		AudioManager AudioMan = (AudioManager)getSystemService(AUDIO_SERVICE);
		AudioMan.setParameters("srs_cfg:trumedia_enable=1");
		AudioMan.setParameters("srs_cfg:trumedia_preset=10");
		
		// finish does not end this method; the parameters below are still sent.
		finish();
		SharedPreferences  confirmSharedPreferences = getSharedPreferences("SRS", MODE_PRIVATE);
		if(isHeadsetPlug) {
			// Uses a fixed divisor of 1000.0 instead of reading a bar's maximum, so a saved 750 is
			// sent as 0.75; a key never saved reads 0 and sends 0.0.
			float nowProgressValue = (float)(confirmSharedPreferences.getInt("definitionSeekBarExt", 0) * 1.0 / 1000.0);
			AudioMan.setParameters("srs_user_ext:wowhd_definition_slide=" + nowProgressValue);
			
			nowProgressValue = (float)(confirmSharedPreferences.getInt("trubassSeekBarExt", 0) * 1.0 / 1000.0);
			AudioMan.setParameters("srs_user_ext:wowhd_trubass_slide=" + nowProgressValue);
			
			nowProgressValue = (float)(confirmSharedPreferences.getInt("spaceSeekBarExt", 0) * 1.0 / 1000.0);
			AudioMan.setParameters("srs_user_ext:wowhd_space=" + nowProgressValue);
		} else {
			float nowProgressValue = (float)(confirmSharedPreferences.getInt("definitionSeekBarInt", 0) * 1.0 / 1000.0);
			AudioMan.setParameters("srs_user_int:wowhd_definition_slide=" + nowProgressValue);
			
			nowProgressValue = (float)(confirmSharedPreferences.getInt("trubassSeekBarInt", 0) * 1.0 / 1000.0);
			AudioMan.setParameters("srs_user_int:wowhd_trubass_slide=" + nowProgressValue);
			
			nowProgressValue = (float)(confirmSharedPreferences.getInt("spaceSeekBarInt", 0) * 1.0 / 1000.0);
			AudioMan.setParameters("srs_user_int:wowhd_space=" + nowProgressValue);
		}
		
	}
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// The null checks cover a timer that was never created. Cancelling the task stops isStart
    	// from being set after teardown if 400 ms have not yet passed, and Timer.cancel ends the
    	// timer's background thread.
    	if(null != mTimer) {
    		mTimer.cancel();
    	}
    	if(null != mTimerTask) {
    		mTimerTask.cancel();
    	}
	}
}
