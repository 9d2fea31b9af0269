package com.hp.mx.core.tools.identification.systypmgr;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;
import com.hp.mx.exceptions.MxException;

/**
 * Post-processing that an STM rule names by class; it runs after the rule matched a device.
 */
public interface STMPostProcIfc
{
  /**
   * Gets the matched node and the identification data of the run; failure is reported as
   * MxException.
   */
  void processNode(MxNode node, DeviceIdentificationData idData) throws MxException;
}
