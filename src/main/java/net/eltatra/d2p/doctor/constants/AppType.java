package net.eltatra.d2p.doctor.constants;

/**
 * APP类型
 */
public class AppType {
	/**
	 * 医生端
	 */
	public static final Integer Doctor = 1;
	
	/**
	 * 病人端
	 */
	public static final Integer Patient = 2;
	
	/**
	 * 血压计端
	 */
	public static final Integer BloodPressure = 3;
}
