package com.hp.mx.core.tools.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of the message published when a discovery is done: the object ids of the nodes that
 * were and were not discovered.
 */
public class DiscoveryDoneJMSMessageBody implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final ArrayList<Object> mySuccessfulNodeIds;
  private final ArrayList<Object> myFailedNodeIds;
  private final boolean myAutoDiscovery;
  private final String myStatusMessage;

  public DiscoveryDoneJMSMessageBody(List successfulNodeIds, List failedNodeIds, boolean autoDiscovery, String statusMessage)
  {
    // The lists are copied into ArrayLists, so the body stays serializable whatever list type is
    // passed. Later changes to the caller's lists do not show here.
    mySuccessfulNodeIds = new ArrayList<Object>(successfulNodeIds);
    // For the ObjectMessage to serialize, each id has to be Serializable.
    myFailedNodeIds = new ArrayList<Object>(failedNodeIds);
    myAutoDiscovery = autoDiscovery;
    myStatusMessage = statusMessage;
  }

  public List<Object> getSuccessfulNodeIds()
  {
    return mySuccessfulNodeIds;
  }

  public List<Object> getFailedNodeIds()
  {
    return myFailedNodeIds;
  }

  public boolean isAutoDiscovery()
  {
    return myAutoDiscovery;
  }

  public String getStatusMessage()
  {
    return myStatusMessage;
  }
}
