package net.eltatra.doctor.entity;

/** The old name of {@link net.eltatra.doctor.bean.NearbyUser}. */
public class UserGeo extends net.eltatra.doctor.bean.NearbyUser {

	public UserGeo(String uid, double longitude, double latitude) {
		super(uid, longitude, latitude);
	}
}
