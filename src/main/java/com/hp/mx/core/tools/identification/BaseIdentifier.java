package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.utilities.DebugSubsystem;

/**
 * An identification plug-in. The IdentifierCoordinator runs each plug-in on the device and the
 * identification data of one identify thread.
 */
public abstract class BaseIdentifier
{
  protected static DebugSubsystem myDebug = new DebugSubsystem(BaseIdentifier.class);

  /** Id of the identify thread running this plug-in, for debug output. */
  protected String myThreadIdentifier = "";
  /** Debug text naming the run, set by the plug-in. */
  protected String dbgIdStr = "";

  /**
   * Null until setIdThread is called; appendCurTargetStatus then writes nothing.
   */
  private DeviceIdentifyThread myIdThread;

  /**
   * Identifies the device, adding what is found to the identification data.
   */
  public abstract void identifyNode(MxNode deviceObject, DeviceIdentificationData stateObject);

  /**
   * @return a unique identifier of the device found by this plug-in, or null
   */
  public abstract String getUniqueIdentifierFromSystem(MxNode deviceToResolve, DeviceIdentificationData deviceIdData);

  /**
   * Package-private: the coordinator sets this and the identify thread before every identifyNode
   * run.
   */
  void setThreadIdentifier(String threadId)
  {
    myThreadIdentifier = threadId;
  }

  void setIdThread(DeviceIdentifyThread idThread)
  {
    myIdThread = idThread;
  }

  /**
   * Adds the property id to the output of the current target of the identify thread.
   */
  protected void appendCurTargetStatus(String propId)
  {
    // A plug-in run without an identify thread adds no status output.
    if (myIdThread != null)
      myIdThread.appendMxTargetStatusOutput(myIdThread.getTargetStatus(), propId, null);
  }
}
