// Stands in for the DuMix AR SDK's beauty/face filter kinds (com.baidu.ar.FilterType), the keys of
// the recorder's updateFilter/setBeautyValue. No AR engine ships with this build.
package com.baidu.ar;

public enum FilterType {
    WHITEN, SMOOTH, eye, thinFace, threeCounts, upCount, middleCount, downCount, faceWidth,
    chinHeight, chinWidth, jawAngleWidth, noseBridgeWidth, noseWingWidth, eyeDistance, eyeAngle,
    mouthWidth, eyebrowDistance, normalFace, babyFace, webCelebrityFace
}
