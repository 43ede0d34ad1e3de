package com.baidu.ugc.ar.duar;

/**
 * Hands out the AR data models, one of each kind, made on first use.
 */
public class DMFactory {

    private static StickerAbilityDM sDuStickerAbilityDM;

    public static synchronized StickerAbilityDM duStickerAbilityDM() {
        if (sDuStickerAbilityDM == null) {
            sDuStickerAbilityDM = new StickerAbilityDM();
        }
        return sDuStickerAbilityDM;
    }

    /**
     * The sticker state and face last reported for the AR sticker.
     */
    public static class StickerAbilityDM {
        private int mStickerState;
        private int mFace;

        public void onUpdate(int stickerState, int face) {
            mStickerState = stickerState;
            mFace = face;
        }
    }
}
