package net.eltatra.doctor.utils;

import net.eltatra.doctor.util2.HttpUtil;

/** The older generation's name for util2.HttpUtil. */
public class HttpUtils extends HttpUtil {
}
