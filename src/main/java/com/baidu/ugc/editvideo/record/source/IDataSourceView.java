package com.baidu.ugc.editvideo.record.source;

import com.baidu.ugc.editvideo.player.IPlayer;

/**
 * Views (renderers, controllers) that follow a data source.
 */
public interface IDataSourceView {

    /**
     * Receives the events of a player data source.
     */
    interface IPlayerDataSourceView extends IDataSourceView {

        void onPrepared(IPlayer player);

        void onCompletion(IPlayer player);

        void onError(IPlayer player, int what, int extra, Exception e);

        void onInfo(IPlayer player, int what, int extra);

        void onPlayStateListener(IPlayer player, int playState);

        void onVideoSizeChanged(int videoWidth, int videoHeight);
    }
}
