/*
 * Tests ActivitySRS through intents, views, broadcasts and the parameters it sends to the audio
 * HAL, read back with hal(). A launch with a session links the visualizer to it, highlights the
 * default choice and sends its enable and preset values. A launch without one broadcasts a request
 * for the session. Tapping a choice sends its values and moves the highlight, and that choice
 * returns on the next launch. Targeting Nougat stores it in preferences, the twelfth choice opens
 * the user equalizer, and a RECEIVESESSION broadcast relinks the visualizer and the eq button.
 */
package com.android.musicfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.android.musicfx.stubs.ShadowVisualizerSession;
import com.pheelicks.visualizer.VisualizerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitySRSTest {
	/**
	 * The text colour the activity gives the selected choice; the other choices are expected to
	 * use #90ffffff.
	 */
	static final int HIGHLIGHT = Color.argb(230, 14, 174, 234);

	/**
	 * Builds and fully sets up ActivitySRS; a null session sends neither extra, so "playing" is
	 * only set together with a session.
	 */
	static ActivityController<ActivitySRS> launch(Integer session, boolean playing) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySRS.class);
		if (session != null) {
			intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, session.intValue());
			intent.putExtra("playing", playing);
		}
		return Robolectric.buildActivity(ActivitySRS.class, intent).setup();
	}

	/**
	 * Reads back the value the activity last passed to AudioManager.setParameters for key, as
	 * recorded by the shadow AudioManager.
	 */
	static String hal(String key) {
		Context context = RuntimeEnvironment.getApplication();
		return shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getParameter(key);
	}

	static int color(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	/** Checks the view captures the session, feeds it one loud capture and tells whether lines were drawn. */
	private static boolean drawsWaveform(VisualizerView view, int session) {
		// Reaches the view's private Visualizer and its shadow, which remembers the session the
		// Visualizer was created on.
		ShadowVisualizerSession visualizer = Shadow.extract(ReflectionHelpers.getField(view, "mVisualizer"));
		assertEquals(session, visualizer.getAudioSession());
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				for (int i = 0; i < waveform.length; i++) {
					// Read as unsigned samples around 128, 20 and 236 each sit 108 from silence,
					// so every segment spans most of the height and the peak clears the renderer's
					// loud threshold of 96.
					waveform[i] = (byte) (i % 2 == 0 ? 20 : 236);
				}
				return Visualizer.SUCCESS;
			}
		});
		// Delivers the fake waveform to whatever capture listener the Visualizer has; the view
		// keeps it for the next draw.
		visualizer.triggerDataCapture();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// A fresh ARGB_8888 bitmap is fully transparent, so any pixel with non-zero alpha
				// means something was drawn.
				if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void launchWithSessionDrawsWaveformAndAppliesDefaultChoice() {
		ActivitySRS activity = launch(7, true).get();

		// Without a stored choice, the sixth view is highlighted and its values, enable 1 and
		// preset 4, are sent.
		assertTrue(drawsWaveform((VisualizerView) activity.findViewById(R.id.visualizerView), 7));
		assertEquals(HIGHLIGHT, color(activity, R.id.six));
		assertEquals("1", hal("srs_cfg:trumedia_enable"));
		assertEquals("4", hal("srs_cfg:trumedia_preset"));
	}

	@Test
	public void launchWithoutSessionAsksPlayerForIt() {
		launch(null, false);

		Intent sent = shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().get(0);
		// Without a session the activity asks for one by broadcast, and it must be the first
		// broadcast sent.
		assertEquals("android.action.jsr.INITSRS", sent.getAction());
	}

	@Test
	public void tappedChoiceIsAppliedAndRestoredOnNextLaunch() {
		ActivityController<ActivitySRS> controller = launch(7, true);
		ActivitySRS activity = controller.get();

		activity.findViewById(R.id.one).performClick();
		// The first choice turns the effect off rather than selecting a preset.
		assertEquals("0", hal("srs_cfg:trumedia_enable"));
		activity.findViewById(R.id.ten).performClick();
		assertEquals("1", hal("srs_cfg:trumedia_enable"));
		assertEquals("8", hal("srs_cfg:trumedia_preset"));
		assertEquals(HIGHLIGHT, color(activity, R.id.ten));
		assertEquals(Color.parseColor("#90ffffff"), color(activity, R.id.one));

		controller.pause();
		// Pausing alone finishes the activity, before stop and destroy run.
		assertTrue(activity.isFinishing());
		controller.stop().destroy();

		// A new launch must show the tenth choice, so the choice outlives the destroyed activity.
		ActivitySRS next = launch(7, true).get();
		assertEquals(HIGHLIGHT, color(next, R.id.ten));
		assertEquals(Color.parseColor("#90ffffff"), color(next, R.id.six));
	}

	@Test
	public void choiceIsSavedWhenAppTargetsNougat() {
		Context context = RuntimeEnvironment.getApplication();
		// Lowers the target SDK to Nougat for this test only; the default launch must then leave 5
		// under "effectChoice" in the "SRS" preferences.
		context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;

		launch(7, true).pause().stop().destroy();

		assertEquals(5, context.getSharedPreferences("SRS", Context.MODE_PRIVATE).getInt("effectChoice", -1));
	}

	@Test
	public void userChoiceOpensUserEqualizer() {
		ActivitySRS activity = launch(7, true).get();

		activity.findViewById(R.id.twelve).performClick();

		assertEquals("1", hal("srs_cfg:trumedia_enable"));
		assertEquals("10", hal("srs_cfg:trumedia_preset"));
		// The twelfth choice sends preset 10 and hands over to SRSEqualizerActivity, finishing
		// this activity.
		assertEquals(SRSEqualizerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void receivedSessionLinksVisualizerAndDrawsOnlyWhilePlaying() {
		ActivitySRS activity = launch(null, false).get();
		VisualizerView view = (VisualizerView) activity.findViewById(R.id.visualizerView);
		Context context = RuntimeEnvironment.getApplication();

		context.sendBroadcast(new Intent("android.action.jsr.RECEIVESESSION")
				.putExtra("session", 9).putExtra("playing", false));
		// Broadcasts reach registered receivers only when the main looper runs, so it is idled
		// after each send.
		shadowOf(Looper.getMainLooper()).idle();
		// The visualizer is already linked to session 9, but with playing false nothing may be
		// drawn.
		assertFalse(drawsWaveform(view, 9));

		context.sendBroadcast(new Intent("android.action.jsr.RECEIVESESSION")
				.putExtra("session", 9).putExtra("playing", true));
		shadowOf(Looper.getMainLooper()).idle();
		// The same session with playing true must now draw.
		assertTrue(drawsWaveform(view, 9));
	}

	@Test
	public void eqOpensEqualizerOnReceivedSession() {
		ActivitySRS activity = launch(null, false).get();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.action.jsr.RECEIVESESSION")
				.putExtra("session", 9).putExtra("playing", true));
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.eq).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityMusic.class.getName(), started.getComponent().getClassName());
		// The eq view must pass on the session received by broadcast, 9, not anything from the
		// launch intent.
		assertEquals(9, started.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));
		assertTrue(activity.isFinishing());
	}
}
