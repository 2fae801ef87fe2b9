/*
 * Reads the music_fx_edge_to_edge flag from the media_audio DeviceConfig namespace on the first
 * query and caches it in static fields shared by every instance, so later queries skip
 * DeviceConfig.
 */
package com.android.media.audio;

import android.provider.DeviceConfig;

public final class FeatureFlagsImpl implements FeatureFlags {
    private static boolean musicFxEdgeToEdge = true;
    private static boolean media_audio_is_cached = false;

    private void load_overrides_media_audio() {
        try {
            DeviceConfig.Properties properties = DeviceConfig.getProperties("media_audio");
            musicFxEdgeToEdge =
                    properties.getBoolean("com.android.media.audio.music_fx_edge_to_edge", true);
        } catch (NullPointerException e) {
            throw new RuntimeException(
                    "Cannot read value from namespace media_audio from DeviceConfig. It could be that the code using flag executed before SettingsProvider initialization. Please use fixed read-only flag by adding is_fixed_read_only: true in flag declaration.",
                    e);
        }
        // Set only after a successful read, so a read that throws leaves the flag uncached and the
        // next query tries again.
        media_audio_is_cached = true;
    }

    @Override
    public boolean musicFxEdgeToEdge() {
        if (!media_audio_is_cached) {
            load_overrides_media_audio();
        }
        return musicFxEdgeToEdge;
    }
}
