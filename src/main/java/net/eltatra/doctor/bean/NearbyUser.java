/*
 * Represents a user at a point and collects other users in an unbounded blocking queue. Producers
 * call addUser, and a consumer calls waitForNextUser, which takes the next queued user and stamps
 * it with its great-circle distance from this one in metres.
 */
package net.eltatra.doctor.bean;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NearbyUser {
	private double latitude;
	private double longitude;
	private String userId;
	private double distance;
	private LinkedBlockingQueue<NearbyUser> queue;
	
	/**
	 * Longitude comes before latitude in the argument list.
	 */
	public NearbyUser(String uid, double longitude, double latitude) {
		this.queue = new LinkedBlockingQueue<NearbyUser>();
		this.userId = uid;
		this.longitude = longitude;
		this.latitude = latitude;
	}
	
	public void addUser(NearbyUser user) {
		this.queue.offer(user);
	}
	
	public double getDistance() {
		return this.distance;
	}
	
	/**
	 * Haversine distance on a sphere of radius 6378137 m. Two points one degree of latitude apart
	 * on the same meridian give 2·asin(sin(π/360)) ≈ 0.017453 rad, about 111319 m.
	 */
	public double getDistance(NearbyUser user) {
		double EARTH_RADIUS = 6378137.0;  
		
		double radLat1 = (this.getLatitude()*Math.PI/180.0);  
        double radLat2 = (user.getLatitude()*Math.PI/180.0);  
        double a = radLat1 - radLat2;  
        double b = (this.getLongitude() - user.getLongitude())*Math.PI/180.0; 
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));  
        s = s * EARTH_RADIUS;
        return s;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getUserId() {
		return userId;
	}
	
	public void setDistance(double distance) {
		this.distance = distance;
	}
	
	/**
	 * Returns null on timeout or on interrupt, and restores the interrupt flag in the interrupt
	 * case.
	 */
	public NearbyUser waitForNextUser(int millSecond) {
		NearbyUser user = null;
		try {
			user = this.queue.poll(millSecond, TimeUnit.MILLISECONDS);
			if (user != null)
				user.setDistance(this.getDistance(user));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
			user = null;
		}
		
		return user;
	}
}
