package com.hp.mx.core.taskmanager;

import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.dtf.MxTargetStatus;

/**
 * The task behind a job, told of the status changes of its targets and of the job.
 */
public interface MxAutomationJobIfc
{
  /**
   * Called with the new status of one target of the job.
   */
  void updateTargetStatus(MxTargetStatus status);

  /**
   * Called with the job whose status changed.
   */
  void updateJobStatus(MxJob job);
}
