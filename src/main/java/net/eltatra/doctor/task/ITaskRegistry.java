package net.eltatra.doctor.task;

/** The registry interface under the name util.TaskRegistry implements. */
public interface ITaskRegistry extends TaskRegistry {
}
