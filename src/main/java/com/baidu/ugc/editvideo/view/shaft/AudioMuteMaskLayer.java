/*
 * A RelativeLayout that inflates its mute mask layout into itself; each constructor chains into
 * the three-argument one, so inflation happens once per instance.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.baidu.ugc.R;

public class AudioMuteMaskLayer extends RelativeLayout {

    public AudioMuteMaskLayer(Context context) {
        this(context, null);
    }

    public AudioMuteMaskLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioMuteMaskLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_audio_mute_mask_layer, this);
    }
}
