package com.hp.mx.core.nodemanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the status of each node, by device key.
 */
public class NodeStatusManager
{
  private static final NodeStatusManager ourDefaultManager = new NodeStatusManager();
  private final Map<Integer, NodeStatus> myStatus = new HashMap<>();

  public static NodeStatusManager getDefaultManager()
  {
    return ourDefaultManager;
  }

  public synchronized void add(NodeStatus status)
  {
    // Replaces any status already held under the same device key.
    myStatus.put(status.getDeviceKey(), status);
  }

  /**
   * Merges the values into the stored status of the node, or adds the status.
   */
  public synchronized void update(NodeStatus status) throws NodeStatusPersistenceException
  {
    // Values from the new status overwrite those of the same sources. Sources found only in the
    // stored status keep their values.
    NodeStatus stored = myStatus.get(status.getDeviceKey());
    if (stored == null)
      myStatus.put(status.getDeviceKey(), status);
    else
      stored.getStatusValues().putAll(status.getStatusValues());
  }

  /**
   * @return the status of the node, or null
   */
  public synchronized NodeStatus get(int deviceKey)
  {
    return myStatus.get(deviceKey);
  }
}
