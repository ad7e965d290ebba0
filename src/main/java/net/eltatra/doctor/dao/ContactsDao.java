/*
 * Declares a single read of all stored phone contacts.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.doctor.entity.PhoneContactor;

public interface ContactsDao {
	
	public List<PhoneContactor> getAllContacts();
	
}
