/*
 * Subclasses the platform seek bar so that listeners are handed this app type instead of the
 * platform type. setOnSeekBarChangeListener wraps the given listener in a platform listener. That
 * wrapper forwards each of the three callbacks with SeekBar.this. Because its parameter type
 * differs, the method overloads the platform setter rather than overriding it.
 */
package com.android.musicfx.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own bar: an android.widget.SeekBar whose change listener is handed this SeekBar.
 */
public class SeekBar extends android.widget.SeekBar {

    /**
     * Mirrors the platform listener one to one, with the app's SeekBar as the bar argument.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        // The platform bar keeps a single listener, so each call replaces the wrapper set before
        // it.
        super.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                // Passes SeekBar.this, the same object as seekBar but typed as the app class, so
                // listeners need no cast.
                listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStartTrackingTouch(SeekBar.this);
            }

            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }
}
