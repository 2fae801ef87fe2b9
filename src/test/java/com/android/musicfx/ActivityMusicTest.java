/*
 * Drives ActivityMusic the way a user reaches it: ActivitySRS is launched and its eq view clicked,
 * then the intent it starts is replayed. The tests check four things. The Equalizer is bound to
 * the passed session, is enabled and has one bar per band. Moving a bar sets its band's level, and
 * destroying the activity releases the effect. With no session only a text is shown, and with the
 * edge-to-edge flag on, the bar container takes the system-bar insets as padding.
 */
package com.android.musicfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.android.media.audio.Flags;
import com.android.musicfx.seekbar.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityMusicTest {

	/** Opens the equalizer as a user does: ActivitySRS's eq. */
	static ActivityController<ActivityMusic> openFromEq(Integer session) {
		// With a null session, ActivitySRS is launched with no session extra, which the no-session
		// test relies on to reach ActivityMusic without one.
		ActivitySRS srs = ActivitySRSTest.launch(session, true).get();
		srs.findViewById(R.id.eq).performClick();
		Intent intent = shadowOf(srs).getNextStartedActivity();
		// setup() runs create, start and resume, so the bars exist before any assertion.
		return Robolectric.buildActivity(ActivityMusic.class, intent).setup();
	}

	@Test
	public void barsSetBandLevelsOfSessionEqualizer() {
		ActivityController<ActivityMusic> controller = openFromEq(7);
		ViewGroup bands = (ViewGroup) controller.get().findViewById(R.id.bands);

		// The field is private, so it is read by reflection.
		Equalizer equalizer = ReflectionHelpers.getField(controller.get(), "mEqualizer");
		assertEquals(7, ((ShadowAudioEffect) Shadow.extract(equalizer)).getAudioSession());
		assertTrue(equalizer.getEnabled());
		assertEquals(equalizer.getNumberOfBands(), bands.getChildCount());

		SeekBar second = (SeekBar) bands.getChildAt(1);
		// Setting progress to the bar's max (max - min) must yield level min + (max - min), the
		// top of the range.
		second.setProgress(second.getMax());
		assertEquals(equalizer.getBandLevelRange()[1], equalizer.getBandLevel((short) 1));

		controller.pause().stop().destroy();
		// A released AudioEffect throws IllegalStateException on use, which proves onDestroy
		// released it.
		assertThrows(IllegalStateException.class, equalizer::getEnabled);
	}

	@Test
	public void noSessionShowsTextAndMakesNoEffect() {
		ActivityMusic activity = openFromEq(null).get();
		ViewGroup bands = (ViewGroup) activity.findViewById(R.id.bands);

		assertEquals(1, bands.getChildCount());
		assertEquals("No audio session", ((TextView) bands.getChildAt(0)).getText().toString());
		// Confirms the early return in onCreate left the field null.
		assertNull(ReflectionHelpers.getField(activity, "mEqualizer"));
	}

	@Test
	public void edgeToEdgeByDefault() {
		ActivityMusic activity = openFromEq(7).get();
		ViewGroup bands = (ViewGroup) activity.findViewById(R.id.bands);

		// The flag reads true by default here; EdgeToEdgeOffTest covers the false case in its own
		// class.
		assertTrue(Flags.musicFxEdgeToEdge());
		assertFalse(activity.getWindow().decorFitsSystemWindows());
		// Insets of 0 top 24 and bottom 48 must come back as the same padding through the listener
		// set in onCreate.
		bands.dispatchApplyWindowInsets(new WindowInsets.Builder()
				.setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
		assertEquals(24, bands.getPaddingTop());
		assertEquals(48, bands.getPaddingBottom());
	}
}
