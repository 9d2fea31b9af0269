/*
 * Pairs a device key with a mutable map from status source to status type; NodeStatusManager files
 * these by key and merges their maps.
 */
package com.hp.mx.core.nodemanager;

import java.util.HashMap;
import java.util.Map;

/**
 * The status values of one node, by status source.
 */
public class NodeStatus
{
  private int myDeviceKey;
  private final Map<DeviceStatusSource, DeviceStatusType> myStatusValues = new HashMap<>();

  public NodeStatus(int deviceKey)
  {
    myDeviceKey = deviceKey;
  }

  public int getDeviceKey()
  {
    return myDeviceKey;
  }

  public void setDeviceKey(int deviceKey)
  {
    myDeviceKey = deviceKey;
  }

  public Map<DeviceStatusSource, DeviceStatusType> getStatusValues()
  {
    // Returns the live map, so a caller's puts change this status directly.
    return myStatusValues;
  }
}
