package com.baidu.ugc.publish;

/**
 * Licence data of the AR engine.
 */
public class Authpack {

    /**
     * The AR licence is not shipped with this project, so there is no licence data: the array is
     * empty and the AR engine stays unlicensed.
     */
    public static byte[] getAuthData() {
        return new byte[0];
    }
}
