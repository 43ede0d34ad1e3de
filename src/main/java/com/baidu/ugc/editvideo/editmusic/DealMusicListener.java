/*
 * Declares the callbacks a music-editing screen receives from its audio controls: original-track
 * volume changes and slides, timeline progress, music selection, clipping, deletion, splitting,
 * mute toggles, taps and drags. It also declares getVideoStaft, which hands the controls the
 * VideoShaft they work against. Only signatures are declared, so no state or call order is fixed
 * here.
 */
package com.baidu.ugc.editvideo.editmusic;

import android.view.View;

import com.baidu.ugc.editvideo.editmusic.shaft.AddMusicAudioContainer;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;

public interface DealMusicListener {
    void onOriginVolumeChanged(int volume, float add, boolean fromShaft);
    void audioShaftprogress(float addInUs, boolean offset);
    void onOriginVolumeSlide(int downAdd, int moveAdd);
    void onAudioVolumeClicked();
    void onAddAudioClick(AddMusicAudioContainer container);
    void onMusicSelect(int mediaId);
    void onClipClicked();
    void onDeleteClicked();
    void onClick(View v);
    void onAudioClick(View v);
    void onSlide(int mediaId);
    void onSegmentationClick();
    void onAudioMuteClick(boolean isMute, boolean multiAudio);

    void onChangeClicked();

    VideoShaft getVideoStaft();

    void onMusicCliped(AudioPlayData clipMusic, boolean isOrextract);

    void onOriginVolumeClicked();

    void dragOrMove();
}
