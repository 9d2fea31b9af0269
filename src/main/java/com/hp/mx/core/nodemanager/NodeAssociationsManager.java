package com.hp.mx.core.nodemanager;

import com.hp.mx.core.tools.identification.DeviceIdentificationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the nodes associated with a device: those that its identification found.
 */
public class NodeAssociationsManager
{
  private static final NodeAssociationsManager ourDefaultManager = new NodeAssociationsManager();
  private final Map<Integer, List<MxNode>> myAssociations = new HashMap<>();

  public static NodeAssociationsManager getDefaultManager()
  {
    return ourDefaultManager;
  }

  /**
   * Records, for the device, every node of the identification data's lists of nodes.
   */
  public synchronized void startDeviceAssociations(int deviceKey, DeviceIdentificationData idData)
      throws NodeAssociationsPersistenceException
  {
    List<MxNode> nodes = new ArrayList<>();
    // Nodes of all lists are flattened in the map's iteration order; a node in two lists appears
    // twice.
    idData.getMultiListOfNodes().values().forEach(nodes::addAll);
    // Replaces any earlier associations of the device.
    myAssociations.put(deviceKey, nodes);
  }

  /**
   * @return the nodes associated with the device, empty when none
   */
  public synchronized List<MxNode> getAssociatedNodes(int deviceKey)
  {
    // The stored list itself, not a copy; the empty one cannot be changed.
    return myAssociations.getOrDefault(deviceKey, List.of());
  }
}
