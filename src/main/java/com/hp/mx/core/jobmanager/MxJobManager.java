package com.hp.mx.core.jobmanager;

import com.hp.mx.core.taskmanager.MxAutomationJobIfc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The running jobs: job id to the task behind it.
 */
public class MxJobManager
{
  /**
   * Static and concurrent: one registry for the whole process, usable from any thread.
   */
  private static final Map<Long, MxAutomationJobIfc> ourJobs = new ConcurrentHashMap<>();

  /**
   * @return the task behind the job, or null
   */
  public static Object getJobIfc(long jobId)
  {
    // Returned as Object, so callers cast it themselves.
    return ourJobs.get(jobId);
  }

  public static void register(long jobId, MxAutomationJobIfc task)
  {
    // Registering a job id again replaces the earlier task.
    ourJobs.put(jobId, task);
  }

  public static void unregister(long jobId)
  {
    ourJobs.remove(jobId);
  }
}
