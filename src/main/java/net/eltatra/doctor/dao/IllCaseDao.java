package net.eltatra.doctor.dao;

/** Another name of {@link IllCaseInfoDao}. */
public interface IllCaseDao extends IllCaseInfoDao {
}
