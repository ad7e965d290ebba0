package net.eltatra.doctor.bean;

/**
 * The reply to registration: the same account reply as sign-in's (status, dpnumber, phone, token).
 */
public class RegisterResult extends LoginInfo2 {
}
