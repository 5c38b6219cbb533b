package com.daldarix.chainreaction2;

/**
 * Result of a task's update; COMPLETE makes Scheduler drop the task.
 */
public enum TaskState {
	RUNNING,
	COMPLETE
};
