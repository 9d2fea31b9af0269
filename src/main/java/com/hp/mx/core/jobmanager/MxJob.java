package com.hp.mx.core.jobmanager;

import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A run of a task: its id, its state and the status of each target, by target name.
 */
public class MxJob
{
  private final long myJobID;
  /**
   * Every job starts as RUNNING.
   */
  private MxTargetState_t myState = MxTargetState_t.RUNNING;
  private final Map<String, MxTargetStatus> myTargetStatus = new LinkedHashMap<>();

  public MxJob(long jobID)
  {
    myJobID = jobID;
  }

  public long getJobID()
  {
    return myJobID;
  }

  public MxTargetState_t getState()
  {
    return myState;
  }

  public void setState(MxTargetState_t state)
  {
    myState = state;
  }

  /**
   * One status per target name; a later status replaces the earlier one but keeps its position.
   */
  public synchronized void addTargetStatus(MxTargetStatus status)
  {
    myTargetStatus.put(status.getTargetName(), status);
  }

  public synchronized Map<String, MxTargetStatus> getTargetStatus()
  {
    // A snapshot; later additions do not show in it.
    return new LinkedHashMap<>(myTargetStatus);
  }
}
