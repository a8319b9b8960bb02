package com.lenovo.leos.cloud.lcp.common;

import android.os.Bundle;

/**
 * Hears the steps of one part of a task; returning false asks the part to stop.
 */
public interface StepProgressListener {

	boolean onStepProgress(int current, int total, Bundle params);
}
