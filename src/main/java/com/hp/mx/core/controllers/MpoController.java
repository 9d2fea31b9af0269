package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The management paths that manage each node, by node GUID.
 */
public class MpoController
{
  private static final MpoController ourDefaultController = new MpoController();
  /**
   * Not thread-safe by itself; every access goes through the synchronized methods.
   */
  private final Map<String, List<Object>> myPaths = new HashMap<>();

  public static MpoController getDefaultController()
  {
    return ourDefaultController;
  }

  /**
   * @return a copy of the management paths managing the node
   */
  public synchronized List getListofManagementPathsManaging(MxCoreTransaction tx, String nodeGuid)
  {
    // An unknown GUID gives an empty list; callers may change the copy freely.
    return new ArrayList<>(myPaths.getOrDefault(nodeGuid, List.of()));
  }

  /**
   * Moves the management paths of node A to node B.
   */
  public synchronized void mergeManagementPathsFromNodeAtoNodeB(String fromNodeGuid, String toNodeGuid)
      throws MxObjectPersistenceException, MxUndefinedNodeException
  {
    // Removing first means merging a node into itself keeps its paths, re-added under the same
    // GUID.
    List<Object> moved = myPaths.remove(fromNodeGuid);
    if (moved != null)
      myPaths.computeIfAbsent(toNodeGuid, guid -> new ArrayList<>()).addAll(moved);
  }
}
