package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.widget.ninegrid.ImageInfo}, which the image viewer reads. */
public class ImageInfoEntity extends net.eltatra.doctor.widget.ninegrid.ImageInfo {
}
