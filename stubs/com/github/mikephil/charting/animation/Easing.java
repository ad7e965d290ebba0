package com.github.mikephil.charting.animation;

/** Stand-in for MPAndroidChart 2.x: the easing of a chart animation. */
public class Easing {

    public enum EasingOption {
        EaseInOutQuart
    }
}
