/*
 * Serializable wrapper for a list of OfUserExt entries. The list is null until set and is stored
 * by reference.
 */
package net.eltatra.doctor.entity;

import java.io.Serializable;
import java.util.List;

public class MatchPatientTranList implements Serializable {
	private static final long serialVersionUID = -5444806179833774486L;

	private List<OfUserExt> list;

	public List<OfUserExt> getList() {
		return list;
	}

	public void setList(List<OfUserExt> list) {
		this.list = list;
	}

}
