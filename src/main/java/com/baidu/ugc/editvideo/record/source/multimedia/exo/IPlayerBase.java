package com.baidu.ugc.editvideo.record.source.multimedia.exo;

/**
 * Base of the player interfaces.
 */
public interface IPlayerBase {

    /**
     * Receives a player's events.
     */
    interface Listener {
    }
}
