package com.hp.mx.core.tools.discovery;

import com.hp.mx.core.nodemanager.MxNode;

/**
 * The request behind a discovery: where it came from ("Ping", "Manual", "ID", "SNMP Trap",
 * "Generic Event"), the node as it was asked for, and whether the requester waits for the add.
 */
public class DiscoveryEventData
{
  private final String myDiscoverySource;
  private final MxNode myNodeToDiscover;
  private final boolean myWaitForAdd;

  /**
   * The source is one of the strings named in the class comment. The node is the one as it was
   * requested.
   */
  public DiscoveryEventData(String discoverySource, MxNode nodeToDiscover, boolean waitForAdd)
  {
    myDiscoverySource = discoverySource;
    myNodeToDiscover = nodeToDiscover;
    myWaitForAdd = waitForAdd;
  }

  public String getDiscoverySource()
  {
    return myDiscoverySource;
  }

  public MxNode getNodeToDiscover()
  {
    return myNodeToDiscover;
  }

  /**
   * True when the requester waits for the node to be added.
   */
  public boolean getWaitForAdd()
  {
    return myWaitForAdd;
  }

  /**
   * @return the status object of an automatic discovery run; this engine runs none, so null
   */
  public Object getAutoDiscoveryStatusObj()
  {
    return null;
  }
}
