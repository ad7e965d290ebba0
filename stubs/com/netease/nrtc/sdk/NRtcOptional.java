package com.netease.nrtc.sdk;

/** Stand-in for the NetEase NRTC SDK: capture and recording options (nothing is captured here). */
public class NRtcOptional {

    public NRtcOptional setVideoQuality(int quality) {
        return this;
    }

    public NRtcOptional setDefaultFrontCamera(boolean front) {
        return this;
    }

    public NRtcOptional enableServerRecordAudio(boolean enable) {
        return this;
    }

    public NRtcOptional enableServerRecordVideo(boolean enable) {
        return this;
    }

    public NRtcOptional enableVideoCrop(boolean enable) {
        return this;
    }

    public NRtcOptional enableVideoRotate(boolean enable) {
        return this;
    }
}
