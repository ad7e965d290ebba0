package net.eltatra.doctor.dao2;

/** Another name of {@link net.eltatra.doctor.dao.impl.WebIllCaseDaoImpl}. */
public class IllCaseDaoImpl extends net.eltatra.doctor.dao.impl.WebIllCaseDaoImpl {
}
