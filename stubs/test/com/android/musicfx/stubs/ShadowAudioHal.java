/*
 * Stand-in for the device's audio HAL, which is not here: AudioManager.setParameters takes a
 * "key=value" pair without a trailing ';', as the real AudioManager does, and hands it on to
 * Robolectric's ShadowAudioManager, which records it for getParameter(key).
 */
package com.android.musicfx.stubs;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowAudioHal extends ShadowAudioManager {

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
