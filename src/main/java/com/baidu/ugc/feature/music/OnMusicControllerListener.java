/*
 * Defines the callbacks a music controller view uses to report user actions to its host: taps,
 * volume slides and on/off toggles for the added audio and the original track, change, delete and
 * clip of a clip, segmentation, and choosing a track. It also pulls the video shaft, audio shaft
 * and preview player from the host. The view keeps none of these objects itself.
 */
package com.baidu.ugc.feature.music;

import android.view.View;

import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.editvideo.editmusic.shaft.AudioShaft;
import com.baidu.ugc.editvideo.editmusic.shaft.BaseMusicAudioContainer;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.ui.module.PreviewMusicPlayer;

public interface OnMusicControllerListener {

    void onClick(View v);

    void onSlide(int volume);

    void onAudioVolumeClicked();

    void onOriginVolumeClicked();

    VideoShaft getVideoShaft();

    AudioShaft getAudioShaft();

    void onChangeClicked(AudioPlayData playData);

    void onDeleteClicked(AudioPlayData playData);

    void onClipClicked();

    void onAudioVolumeSlide(int volume);

    void onAudioVolumeChanged(AudioPlayData audioPlayData, boolean isTurnOn);

    void onOriginVolumeSlide(int leftVolume, int rightVolume);

    /**
     * The left volume is an int and the right volume a float here, while onOriginVolumeSlide takes
     * two ints.
     */
    void onOriginVolumeChanged(int leftVolume, float rightVolume, boolean isTurnOn);

    void onMusicSelect(MusicData musicData, BaseMusicAudioContainer view);

    void onSegmentationClick();

    void onMusicCliped(AudioPlayData audioPlayData, boolean isTurnOn, int currentIndex);

    PreviewMusicPlayer getPreviewMusicPlayer();

}
