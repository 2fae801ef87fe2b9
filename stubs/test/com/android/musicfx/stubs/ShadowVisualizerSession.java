/*
 * Stand-in for the device's visualizer engine: Robolectric's ShadowVisualizer does the capturing,
 * and this one also keeps the audio session that the Visualizer was set up on.
 */
package com.android.musicfx.stubs;

import android.media.audiofx.Visualizer;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class ShadowVisualizerSession extends ShadowVisualizer {
    private int audioSession;

    @Implementation
    protected int native_setup(Object visualizer, int audioSession, int[] id, Parcel attributionSource) {
        this.audioSession = audioSession;
        return Visualizer.SUCCESS;
    }

    public int getAudioSession() {
        return audioSession;
    }
}
