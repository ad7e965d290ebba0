/*
 * Contract for saving AddNumber records and listing every stored one.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.doctor.bean.AddNumber;

public interface AddNumberDao {
	void insertNewAddNum(AddNumber addNumber);

	List<AddNumber> getAddNumberLis();
}
