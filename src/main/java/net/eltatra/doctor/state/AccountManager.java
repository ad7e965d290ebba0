package net.eltatra.doctor.state;

/** Another name of {@link LoginManager}. */
public class AccountManager extends LoginManager {
}
