package net.eltatra.doctor.data.dao;

/** Another name of {@link net.eltatra.doctor.dao2.IllCaseInfoDao}. */
public class IllCaseInfoDao extends net.eltatra.doctor.dao2.IllCaseInfoDao {
}
