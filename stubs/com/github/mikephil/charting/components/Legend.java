package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x: the legend of a chart. */
public class Legend extends ComponentBase {
}
