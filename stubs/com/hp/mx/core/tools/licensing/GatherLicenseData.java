/*
 * STAND-IN for licence data gathering, which asks the licence server. The licence server always
 * refuses: nothing is gathered and nothing is granted.
 */
package com.hp.mx.core.tools.licensing;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.utilities.DebugSubsystem;

public class GatherLicenseData
{
  private static DebugSubsystem myDebug = new DebugSubsystem(GatherLicenseData.class);

  public void run(MxNode node)
  {
    myDebug.fine("Licence server stand-in refused licence data for " + node.getDebugString());
  }
}
