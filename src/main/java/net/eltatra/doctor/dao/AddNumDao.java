package net.eltatra.doctor.dao;

/** Another name of {@link AddNumberDao}. */
public interface AddNumDao extends AddNumberDao {
}
