/*
 * Static entry point that forwards each flag query to one shared FeatureFlagsImpl.
 */
package com.android.media.audio;

public abstract class Flags {
    private static FeatureFlags FEATURE_FLAGS = new FeatureFlagsImpl();

    public static boolean musicFxEdgeToEdge() {
        return FEATURE_FLAGS.musicFxEdgeToEdge();
    }
}
