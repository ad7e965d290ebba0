package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.VideoInfo}. */
public class VideoInfo extends net.eltatra.doctor.bean.VideoInfo {
}
