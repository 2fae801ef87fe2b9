package com.android.musicfx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.DeviceConfig;

import com.android.media.audio.Flags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Its own class, and so its own JVM: Flags caches its first good read. */
@RunWith(RobolectricTestRunner.class)
public class EdgeToEdgeOffTest {

	@Test
	public void deviceConfigFalseTurnsEdgeToEdgeOff() {
		DeviceConfig.setProperty("media_audio", "com.android.media.audio.music_fx_edge_to_edge", "false", false);

		assertFalse(Flags.musicFxEdgeToEdge());
		assertTrue(ActivityMusicTest.openFromEq(7).get().getWindow().decorFitsSystemWindows());
	}
}
