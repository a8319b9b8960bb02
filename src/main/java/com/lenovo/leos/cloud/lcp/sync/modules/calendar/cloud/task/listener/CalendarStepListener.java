package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.listener;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;

/**
 * Hears the steps of a whole calendar task.
 */
public interface CalendarStepListener extends StepProgressListener {
}
