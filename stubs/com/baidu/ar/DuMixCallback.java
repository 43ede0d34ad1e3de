// Stands in for the DuMix AR SDK's callback (com.baidu.ar.DuMixCallback): the engine reports its
// errors here. No AR engine ships with this build, so it is never called.
package com.baidu.ar;

public interface DuMixCallback {
    void onError(DuMixErrorType type, String errorStr, String extraInfo);
}
