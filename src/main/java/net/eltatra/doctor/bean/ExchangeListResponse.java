package net.eltatra.doctor.bean;

import java.util.List;

/** One page of the user's consultation orders. */
public class ExchangeListResponse {
	private int page;
	private int total;
	private List<ConsultationOrder> list;

	public int getPage() {
		return page;
	}

	public int getTotal() {
		return total;
	}

	public List<ConsultationOrder> getList() {
		return list;
	}
}
