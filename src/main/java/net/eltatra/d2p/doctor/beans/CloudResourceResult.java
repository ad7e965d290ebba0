package net.eltatra.d2p.doctor.beans;

import java.util.List;

/** A page of cloud resources and how many there are in all. */
public class CloudResourceResult {
	private int count;
	private List<CloudResource> resources;

	public void setCount(int count) {
		this.count = count;
	}

	public void setResources(List<CloudResource> resources) {
		this.resources = resources;
	}
}
