/*
 * STAND-IN for the licence manager, a licence server that is not part of this engine. It holds no
 * licences, so it has nothing to reconcile when a node is renamed or merged, and it grants nothing.
 */
package com.hp.mx.portal.lm;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.utilities.DebugSubsystem;

public class lmBean
{
  private static DebugSubsystem myDebug = new DebugSubsystem(lmBean.class);

  /**
   * Moves the licences of the old node to the new one: there are none.
   */
  public void lmReconcile(MxNode oldNode, MxNode newNode)
  {
    myDebug.fine("Licence manager stand-in holds no licences; nothing to reconcile for " + newNode.getDebugString());
  }
}
