package net.eltatra.doctor.activity;

/** The older screens' name for base.BaseActivity (their fields are marked @ControlInjection). */
public class BaseActivity extends net.eltatra.doctor.base.BaseActivity {
}
