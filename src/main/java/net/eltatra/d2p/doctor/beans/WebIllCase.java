package net.eltatra.d2p.doctor.beans;

import com.google.gson.Gson;

/** The old name of {@link net.eltatra.doctor.bean.IllCase}. */
public class WebIllCase extends net.eltatra.doctor.bean.IllCase {

	public static WebIllCase parseFromJson(String json) {
		return new Gson().fromJson(json, WebIllCase.class);
	}
}
