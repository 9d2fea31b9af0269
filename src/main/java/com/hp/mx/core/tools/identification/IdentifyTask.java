package com.hp.mx.core.tools.identification;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.taskmanager.MxAutomationJobIfc;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.discovery.DiscoveryEventData;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The ID task: identifies its nodes as one job, one target a node, each through a
 * DeviceIdentifyThread. The discovery request, when there is one, applies to every node.
 */
public class IdentifyTask extends MxRunnableTask implements MxAutomationJobIfc
{
  private static DebugSubsystem myDebug = new DebugSubsystem(IdentifyTask.class);
  /**
   * Shared by all tasks, so every job gets a new id, starting at 1.
   */
  private static final AtomicLong ourLastJobID = new AtomicLong();

  private final List<MxNode> myDevices;
  private final MxNode mySourceNode;
  private final DiscoveryEventData myRequest;
  private final AutomationEvent myEvent;
  private final MxJob myJob = new MxJob(ourLastJobID.incrementAndGet());
  /**
   * Latest status per target name; devices of the same name share one entry.
   */
  private final Map<String, MxTargetStatus> myReported = new ConcurrentHashMap<>();

  /**
   * @param sourceNode the node as discovery was asked for it, or null
   * @param request the discovery request, or null
   * @param event the discovery event to reply to, or null
   */
  public IdentifyTask(List<MxNode> devices, MxNode sourceNode, DiscoveryEventData request, AutomationEvent event)
  {
    myDevices = devices;
    mySourceNode = sourceNode;
    myRequest = request;
    myEvent = event;
  }

  public MxJob getJob()
  {
    return myJob;
  }

  /**
   * @return the last status the target reported, or null
   */
  public MxTargetStatus getTargetStatus(String targetName)
  {
    return myReported.get(targetName);
  }

  public void run()
  {
    // Registered for the whole run and unregistered even when a node throws.
    MxJobManager.register(myJob.getJobID(), this);
    try
    {
      for (MxNode device : myDevices)
      {
        // run() is called directly on this thread, one node after the other.
        DeviceIdentifyThread idThread = new DeviceIdentifyThread();
        idThread.setRunnableTaskObject(this);
        idThread.setJob(myJob);
        // A fresh status per node, named after it.
        idThread.setTargetStatus(new MxTargetStatus(device.getNameString()));
        idThread.setDevice(device);
        idThread.setSourceNodeData(mySourceNode);
        idThread.setSourceDiscoveryRequest(myRequest);
        idThread.setDiscoveryEvent(myEvent);
        idThread.run();
      }
      // Any FAILED target fails the job. Otherwise it is COMPLETE, also with SKIPPED targets,
      // targets with no state yet, or no targets.
      boolean failed = myJob.getTargetStatus().values().stream().anyMatch(status -> status.getState() == MxTargetState_t.FAILED);
      myJob.setState(failed ? MxTargetState_t.FAILED : MxTargetState_t.COMPLETE);
      updateJobStatus(myJob);
    }
    finally
    {
      MxJobManager.unregister(myJob.getJobID());
    }
  }

  public void updateTargetStatus(MxTargetStatus status)
  {
    // Stores the object given, not a copy, so later changes to it show in getTargetStatus.
    myReported.put(status.getTargetName(), status);
    myDebug.fine("Job " + myJob.getJobID() + " target " + status.getTargetName() + ": " + status.getState()
        + " " + status.getOutput().getLines());
  }

  public void updateJobStatus(MxJob job)
  {
    myDebug.fine("Job " + job.getJobID() + ": " + job.getState());
  }
}
