/*
 * Activity that lets the user pick one of twelve sound-effect rows and applies the choice to the
 * audio system as parameter strings through AudioManager. It also hosts a visualizer linked to an
 * audio session, which comes either from the launching intent or later from a broadcast; a line
 * renderer is added only when playback is reported. The chosen index is saved to private shared
 * preferences in onDestroy and read back in onCreate, where it picks the highlighted row and
 * reapplies the effect.
 */
package com.android.musicfx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pheelicks.visualizer.VisualizerView;
import com.pheelicks.visualizer.renderer.LineRenderer;

public class ActivitySRS extends Activity implements View.OnClickListener{
	int mAudioSession ;
	private VisualizerView mVisualizerView;
	private final int SINGLE_CHOICE_NOEFFECTS = 0;
	private final int SINGLE_CHOICE_STANDARD = 1;
	private final int SINGLE_CHOICE_VOICE = 10;
	private final int SINGLE_CHOICE_USER = 11;

	private int effectChoice = SINGLE_CHOICE_STANDARD;
	/**
	 * Set by setSRS: 0 for the voice index (10), 1 for every other index.
	 */
	private int effectSwitch = 0;

	private int singleChoiceItems = 0;
	private final int CHOICE_DEFAULT = SINGLE_CHOICE_VOICE;
	private final int SWITCH_DEFAULT = 5;
	private int index = CHOICE_DEFAULT;
	private boolean mIsHeadsetOn = false;

	private final String SRS_SHARED_PREFERENCES = "SRS";
	private final String EFFECT_CHOICE_SHARED_PREFERENCES = "effectChoice";
	private final String EFFECT_SWITCH_SHARED_PREFERENCES = "effectSwitch";
	private final String SRS_CFG_TRUMEDIA_ENABLE = "srs_cfg:trumedia_enable=";
	private final String SRS_CFG_TRUMEDIA_PRESET = "srs_cfg:trumedia_preset=";

	private int effectChoiceFromXML;
	int definitionNowProgressExt = 0;
	int trubassNowProgressExt = 0;
	int spaceNowProgressExt = 0;
	int definitionNowProgressInt = 0;
	int trubassNowProgressInt = 0;
	int spaceNowProgressInt = 0;

	/**
	 * The position of each id in this array equals the index that onClick passes to setSRS (one is
	 * 0, twelve is 11), so a stored index can select its row directly with views[index].
	 */
	private int[] views = new int[] { R.id.one, R.id.two, R.id.three,R.id.four,
			R.id.five,R.id.six, R.id.seven,R.id.eight,
			R.id.nine,R.id.ten, R.id.eleven, R.id.twelve };
	private TextView ClickView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srs_main);
		mVisualizerView = (VisualizerView) findViewById(R.id.visualizerView);
		Intent intent = getIntent();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.action.jsr.RECEIVESESSION");
		registerReceiver(mBroadcastReceiver, intentFilter);
		mAudioSession = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION,
				AudioEffect.ERROR_BAD_VALUE);
		// When the intent has no session extra, getIntExtra returns ERROR_BAD_VALUE. In that case
		// an init broadcast is sent, and a session may arrive later through the receiver
		// registered above.
		if (mAudioSession == AudioEffect.ERROR_BAD_VALUE) {
			Intent initSrsIntent = new Intent("android.action.jsr.INITSRS");
			sendBroadcast(initSrsIntent);
		} else {
			mVisualizerView.link(mAudioSession);
			boolean playing = intent.getBooleanExtra("playing", false);
			if (playing) {
				addLineRenderer();
			}
		}

		// The default for a missing key is SWITCH_DEFAULT (5), not CHOICE_DEFAULT (10).
		effectChoiceFromXML = this.getSharedPreferences(SRS_SHARED_PREFERENCES,
				MODE_PRIVATE).getInt(EFFECT_CHOICE_SHARED_PREFERENCES,
				SWITCH_DEFAULT);
		// Stored values outside 0..11 are reset to 5, so views[index] below cannot go out of
		// bounds.
		if (effectChoiceFromXML < 0 || effectChoiceFromXML >= views.length) {
			effectChoiceFromXML = SWITCH_DEFAULT;
		}
		singleChoiceItems = effectChoiceFromXML;
		index = singleChoiceItems;
		for (int viewID : views) {
			View v = findViewById(viewID);
			v.setOnClickListener(this);
		}
		ClickView = ((TextView) findViewById(views[index]));
		// The user index (11) is not reapplied here, because setSRS(11) would open the equalizer
		// activity and finish this one as soon as it opens.
		if (index != SINGLE_CHOICE_USER) {
			setSRS(index);
		}
		ClickView.setTextColor(Color.argb(230, 14, 174, 234));

		TextView srsEq = (TextView) findViewById(R.id.eq);
		srsEq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the current session, which may still be ERROR_BAD_VALUE, to the equalizer
				// screen and closes this one.
				Intent intEqualizer = new Intent(ActivitySRS.this,
						ActivityMusic.class);
				intEqualizer.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
						mAudioSession);
				startActivity(intEqualizer);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		SharedPreferences settings = this.getSharedPreferences(
				SRS_SHARED_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// index holds the last value passed to setSRS, or the restored value when the user index
		// was skipped at startup.
		editor.putInt(EFFECT_CHOICE_SHARED_PREFERENCES, index);
		editor.putInt(EFFECT_SWITCH_SHARED_PREFERENCES, effectSwitch);
		editor.commit();
		if (null != mVisualizerView) {
			mVisualizerView.release();
		}
		if (null != mBroadcastReceiver) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Index 0 sends enable=0. Indexes 1 through 10 send enable=1 and preset=index-1; for example,
	 * index 4 sends preset=3. Index 11 sends enable=1 and preset=10, then opens
	 * SRSEqualizerActivity and finishes this activity.
	 */
	private void setSRS(int index) {
		AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		this.index = index;
		if (index == SINGLE_CHOICE_NOEFFECTS) {
			effectSwitch = 1;
			effectChoice = this.index;
			audioManager.setParameters(SRS_CFG_TRUMEDIA_ENABLE + 0);

		} else {
			if (SINGLE_CHOICE_VOICE == index) {
				effectSwitch = 0;
				effectChoice = this.index;
			} else {
				effectSwitch = 1;
				effectChoice = this.index;
			}

			if ((index >= SINGLE_CHOICE_STANDARD) && (index <= SINGLE_CHOICE_VOICE)) {
				audioManager.setParameters(SRS_CFG_TRUMEDIA_ENABLE + 1);
				audioManager.setParameters(SRS_CFG_TRUMEDIA_PRESET + (index - 1));
			} else if (SINGLE_CHOICE_USER == index) { // EQ
				audioManager.setParameters(SRS_CFG_TRUMEDIA_ENABLE + 1);
				audioManager.setParameters(SRS_CFG_TRUMEDIA_PRESET + (index - 1));
				Intent initSrsIntent = new Intent(this, SRSEqualizerActivity.class);
				this.startActivity(initSrsIntent);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means this activity never stays alive in the background. onDestroy
		// will then persist the current choice.
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void addLineRenderer() {
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(2f);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.argb(88, 0, 128, 255));

		Paint lineFlashPaint = new Paint();
		lineFlashPaint.setStrokeWidth(2f);
		lineFlashPaint.setAntiAlias(true);
		lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));

		// The two paints differ only in colour: a translucent blue for the line and a brighter,
		// mostly opaque white for the flash.
		LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint,
				true);
		mVisualizerView.addRenderer(lineRenderer);
	}

	@Override
	public void onClick(View v) {
		// The previously highlighted row goes back to the dim colour before the clicked row gets
		// the highlight, so only one row is highlighted at a time.
		ClickView.setTextColor(Color.parseColor("#90ffffff"));
		ClickView = (TextView) v;
		((TextView) v).setTextColor(Color.argb(230, 14, 174, 234));
		switch (v.getId()) {
		case R.id.one:
			setSRS(SINGLE_CHOICE_NOEFFECTS);
			break;
		case R.id.two:
			setSRS(SINGLE_CHOICE_STANDARD);
			break;
		case R.id.three:
			setSRS(2);
			break;
		case R.id.four:
			setSRS(3);
			break;
		case R.id.five:
			setSRS(4);
			break;
		case R.id.six:
			setSRS(5);
			break;
		case R.id.seven:
			setSRS(6);
			break;
		case R.id.eight:
			setSRS(7);
			break;
		case R.id.nine:
			setSRS(8);
			break;
		case R.id.ten:
			setSRS(9);
			break;
		case R.id.eleven:
			setSRS(SINGLE_CHOICE_VOICE);
			break;
		case R.id.twelve:
			setSRS(SINGLE_CHOICE_USER);
			break;
		default:
			break;
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "session" extra yields ERROR_BAD_VALUE.
			int session = intent.getExtras().getInt("session", AudioEffect.ERROR_BAD_VALUE);
			try {
				// A failed link is only logged, so the session is still stored below.
				mVisualizerView.link(session);
			} catch (Exception e) {
				Log.e("ActivitySRS", "mVisualizerView link error !");
			}
			mAudioSession = session;
			boolean playing = intent.getExtras().getBoolean("playing", false);
			// A renderer is added only when the session is valid and the sender reports playback.
			if ((session == AudioEffect.ERROR_BAD_VALUE) || (!playing)) {
				return;
			}
			addLineRenderer();
		}
	};
}
