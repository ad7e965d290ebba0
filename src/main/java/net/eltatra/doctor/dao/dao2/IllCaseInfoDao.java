package net.eltatra.doctor.dao.dao2;

/** Another name of {@link net.eltatra.doctor.dao2.IllCaseInfoDao}. */
public class IllCaseInfoDao extends net.eltatra.doctor.dao2.IllCaseInfoDao {
}
