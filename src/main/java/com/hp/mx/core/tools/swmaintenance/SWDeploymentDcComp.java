package com.hp.mx.core.tools.swmaintenance;

import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;

/**
 * Software deployment data collection; it reports node status from the source SWStatusSource.
 */
public class SWDeploymentDcComp
{
  /**
   * Looked up once when the class initializes; public and not final, so it can be reassigned.
   */
  public static DeviceStatusSource SWStatusSource =
      NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource("swdeployment.SWStatus");
}
