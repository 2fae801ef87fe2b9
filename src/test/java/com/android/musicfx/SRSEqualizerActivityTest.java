/*
 * Tests SRSEqualizerActivity as opened by ActivitySRS's twelfth choice. Bar values are stored in
 * the "SRS" preferences under keys ending in Int or Ext, and the static isHeadsetPlug picks which
 * set is used. Moving a bar sends progress / 1000 to the HAL under srs_user_int or srs_user_ext.
 * Confirm stores the current set and returns to ActivitySRS, while cancel and back resend the
 * stored values and return. None of the three acts during a start delay, and a headset-plug
 * broadcast switches to the Ext set.
 */
package com.android.musicfx;

import static com.android.musicfx.ActivitySRSTest.hal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.musicfx.seekbar.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SRSEqualizerActivityTest {
	private SharedPreferences prefs;

	@Before
	public void nothingPluggedIn() {
		// The flag is static and outlives each test in the same JVM, so it is reset to select the
		// Int keys.
		SRSEqualizerActivity.isHeadsetPlug = false;
		// Shares the preferences file that ActivitySRS saves its choice in.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SRS", Context.MODE_PRIVATE);
	}

	/** The intent that ActivitySRS's twelfth choice starts the user EQ with. */
	private static Intent userChoice() {
		// Session 7 with playing true, then the twelfth choice, gives the exact intent a user's
		// tap produces.
		ActivitySRS srs = ActivitySRSTest.launch(7, true).get();
		srs.findViewById(R.id.twelve).performClick();
		return shadowOf(srs).getNextStartedActivity();
	}

	private static SRSEqualizerActivity openFromUserChoice() {
		return Robolectric.buildActivity(SRSEqualizerActivity.class, userChoice()).setup().get();
	}

	private static SeekBar bar(Activity activity, int id) {
		return (SeekBar) activity.findViewById(id);
	}

	private static void waitForStartDelay() throws InterruptedException {
		// A wall-clock wait longer than the 400 ms window in which confirm, cancel and back are
		// ignored.
		Thread.sleep(600);
	}

	private static boolean opensSRS(Activity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Passing requires both a started ActivitySRS and this activity finishing.
		return started != null && ActivitySRS.class.getName().equals(started.getComponent().getClassName())
				&& activity.isFinishing();
	}

	@Test
	public void barsShowSavedValuesOfCurrentOutput() {
		// Int is 300 and Ext is 700; with no headset the bar must show the Int value.
		prefs.edit().putInt("definitionSeekBarInt", 300).putInt("definitionSeekBarExt", 700).commit();

		SRSEqualizerActivity activity = openFromUserChoice();

		assertEquals(300, bar(activity, R.id.definition).getProgress());
		// A range of 0..1000 is what turns progress into a fraction, as in 250 -> 0.25.
		assertEquals(1000, bar(activity, R.id.space).getMax());
	}

	@Test
	public void movingBarSendsItsFraction() {
		SRSEqualizerActivity activity = openFromUserChoice();

		// Progress 250 is sent as "0.25", together with the enable and preset values of the user
		// choice.
		bar(activity, R.id.trubass).setProgress(250);

		assertEquals("0.25", hal("srs_user_int:wowhd_trubass_slide"));
		assertEquals("1", hal("srs_cfg:trumedia_enable"));
		assertEquals("10", hal("srs_cfg:trumedia_preset"));
	}

	@Test
	public void confirmSavesCurrentOutputAndOpensSRS() throws InterruptedException {
		SRSEqualizerActivity activity = openFromUserChoice();
		bar(activity, R.id.trubass).setProgress(250);
		waitForStartDelay();

		activity.findViewById(R.id.confirm).performClick();

		assertEquals(250, prefs.getInt("trubassSeekBarInt", 0));
		// Only the set for the current output is stored, so the Ext key stays absent.
		assertFalse(prefs.contains("trubassSeekBarExt"));
		assertTrue(opensSRS(activity));
	}

	@Test
	public void cancelAndBackResendSavedValuesAndOpenSRS() throws InterruptedException {
		// Only trubass has a stored value; both activities load it before either bar moves.
		prefs.edit().putInt("trubassSeekBarInt", 250).commit();
		SRSEqualizerActivity cancelled = openFromUserChoice();
		SRSEqualizerActivity backed = openFromUserChoice();
		bar(cancelled, R.id.trubass).setProgress(900);
		waitForStartDelay();

		cancelled.findViewById(R.id.cancel).performClick();
		// The bar shows 900, but cancel resends the stored 250 as "0.25"; space has nothing stored
		// and is resent as "0.0".
		assertEquals("0.25", hal("srs_user_int:wowhd_trubass_slide"));
		assertEquals("0.0", hal("srs_user_int:wowhd_space"));
		assertTrue(opensSRS(cancelled));

		bar(backed, R.id.trubass).setProgress(900);
		// After the delay, back is handled and returns true, with the same resend as cancel.
		assertTrue(backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("0.25", hal("srs_user_int:wowhd_trubass_slide"));
		assertTrue(opensSRS(backed));
	}

	@Test
	public void confirmCancelAndBackDoNothingInFirst400ms() {
		// Only create() runs and nothing waits, so every action below falls inside the start
		// delay.
		SRSEqualizerActivity activity = Robolectric.buildActivity(SRSEqualizerActivity.class, userChoice())
				.create().get();
		bar(activity, R.id.trubass).setProgress(250);

		activity.findViewById(R.id.confirm).performClick();
		activity.findViewById(R.id.cancel).performClick();
		// In the delay, back returns false, leaving it to the default handling.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		// Nothing stored, nothing started and not finishing: the earlier confirm and cancel clicks
		// were ignored.
		assertFalse(prefs.contains("trubassSeekBarInt"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void headsetPlugReloadsBarsFromExternalOutput() {
		prefs.edit().putInt("definitionSeekBarInt", 300).putInt("definitionSeekBarExt", 700).commit();
		SRSEqualizerActivity activity = openFromUserChoice();

		// A headset-plug broadcast with state 1 switches the activity to the Ext set; the looper
		// is idled to deliver it.
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(700, bar(activity, R.id.definition).getProgress());
		bar(activity, R.id.space).setProgress(500);
		// After the switch, bar changes go to srs_user_ext keys: 500 -> "0.5".
		assertEquals("0.5", hal("srs_user_ext:wowhd_space"));
	}
}
