package net.eltatra.doctor.utils;

import net.eltatra.doctor.util2.TaskExecutor;

/** The older generation's name for util2.TaskExecutor. */
public class AsyncTaskUtils extends TaskExecutor {
}
