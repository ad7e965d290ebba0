package net.eltatra.doctor.entity;

/** Where one member's picture goes in a group's avatar. */
public class AvatorBitmapEntity {
	public float x;
	public float y;
	public float width;
	public float height;
}
