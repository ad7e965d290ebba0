/*
 * Serializable holder for an activity title plus arrays of image ints, titles and explanation
 * texts, all read and written directly as public fields.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class ActivityInfo2 implements Serializable{
	private static final long serialVersionUID = -7386842265472232043L;

	public String ActivityTitle; 	
	public int[] ImagerArr;
	public String[] titleArr;
	public String[] explainArr;
}
