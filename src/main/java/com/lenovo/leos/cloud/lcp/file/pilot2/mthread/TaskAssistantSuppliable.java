package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

/**
 * A pipe that brings its own request rules instead of the pilot's.
 */
public interface TaskAssistantSuppliable {

	TaskAssistant getTaskAssistant();
}
