/*
 * STAND-IN for wake-on-LAN data collection, which commands other machines and is not rebuilt. It
 * records nothing.
 */
package com.hp.mx.core.tools.wakeonlan;

import com.hp.mx.core.nodemanager.MxNode;

public class RmWakerDcComp
{
  public void determineOutputState(MxNode node)
  {
  }
}
