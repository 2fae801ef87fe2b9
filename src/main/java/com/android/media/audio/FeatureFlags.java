/*
 * Declares the single boolean flag query that the static entry point forwards to.
 */
package com.android.media.audio;

public interface FeatureFlags {
    boolean musicFxEdgeToEdge();
}
