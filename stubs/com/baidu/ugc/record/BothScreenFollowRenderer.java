// Stands in for the chorus GL renderer (template video and camera side by side). GL can't run
// here: like FollowVideoRenderer it keeps the state the callers set and draws nothing.
package com.baidu.ugc.record;

public class BothScreenFollowRenderer extends FollowVideoRenderer {

    public BothScreenFollowRenderer(int videoRotation, OnSurfaceCreateListener listener) {
        super(videoRotation, listener);
    }
}
