package net.eltatra.doctor.util2;

/** Another name of {@link net.eltatra.doctor.utils.PushProfessorUtils}. */
public class ProfessorNavigator extends net.eltatra.doctor.utils.PushProfessorUtils {
}
