package net.eltatra.doctor.dao.impl;

/** Another name of {@link net.eltatra.doctor.dao2.IllCaseInfoDao}. */
public class IllCaseInfoDao extends net.eltatra.doctor.dao2.IllCaseInfoDao {
}
