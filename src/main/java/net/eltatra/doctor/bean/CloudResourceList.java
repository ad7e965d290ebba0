/*
 * Wraps a list of resources with a separate count; the list starts empty rather than null, and
 * nothing ties count to the list's size.
 */
package net.eltatra.doctor.bean;

import java.util.ArrayList;
import java.util.List;

public class CloudResourceList {
	private int count;
	private List<CloudResource> resources = new ArrayList<CloudResource>();

	public int getCount() {
		return count;
	}

	public List<CloudResource> getResources() {
		return resources;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setResources(List<CloudResource> resources) {
		this.resources = resources;
	}
}
