/*
 * Stand-in for the device's equalizer engine: Robolectric's ShadowEqualizer answers a band-level
 * range of 0..0 and no band level, so this one reports -1500..1500 millibels, as an equalizer
 * commonly does, and every band flat (0) until it is set. It also keeps the audio session that
 * the effect was set up on, which Robolectric's own shadow misses on SDK 35.
 */
package com.android.musicfx.stubs;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Equalizer.class)
public class ShadowEqualizerEngine extends ShadowEqualizer {
    private int audioSession;

    @RealObject
    private Equalizer realEqualizer;

    @Implementation
    protected void __constructor__(int priority, int audioSession) {
        this.audioSession = audioSession;
        Shadow.invokeConstructor(Equalizer.class, realEqualizer,
                ClassParameter.from(int.class, priority), ClassParameter.from(int.class, audioSession));
    }

    @Override
    public int getAudioSession() {
        return audioSession;
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        switch (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                value.putShort(0, (short) -1500);
                value.putShort(2, (short) 1500);
                return Optional.of(value);
            case Equalizer.PARAM_BAND_LEVEL:
                value.putShort(0, (short) 0);
                return Optional.of(value.limit(2));
            default:
                return super.getDefaultParameter(parameter);
        }
    }
}
