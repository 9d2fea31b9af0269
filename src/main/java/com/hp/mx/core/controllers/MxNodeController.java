/*
 * Keeps the program's nodes in memory in one map from int key to node, in insertion order. Adding
 * a node, whether pending or stored, goes through hold, which assigns a fresh key and a random
 * GUID where needed and fills zero SNMP and ICMP timeouts and retries from GlobalSettings. Every
 * lookup goes through find, which returns the first matching node not marked deleted or throws
 * MxUndefinedNodeException. modifyNode, renameNode and deleteNode first require the node's key to
 * map to a held, undeleted node. Access to the map and the key counter happens under the
 * controller's monitor.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.authorizationmanager.MxUnauthorizedUserException;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.nodemanager.MxDuplicateNodeException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxInvalidNodeOperationException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeIsNotLockedException;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxInvalidUserException;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The node store: pending nodes (in the discovery cache) and stored ones, held in memory by key.
 * It hands out its live objects.
 */
public class MxNodeController
{
  private static final MxNodeController ourDefaultController = new MxNodeController();

  /**
   * Insertion order makes find and getAllNodes walk the nodes in the order they were first held.
   */
  private final Map<Integer, MxNode> myNodes = new LinkedHashMap<>();
  /**
   * Last key handed out; new keys start at 1, so key 0 marks a node that has none yet.
   */
  private int myLastKey = 0;

  public static MxNodeController getDefaultControllerNoEx()
  {
    return ourDefaultController;
  }

  /**
   * @return every node that is pending or stored
   */
  public synchronized List<MxNode> getAllNodes()
  {
    // A new list, so callers may iterate it while other threads change the store; the nodes in it
    // are the live ones.
    return new ArrayList<>(myNodes.values());
  }

  private synchronized MxNode find(Predicate<MxNode> match, String what) throws MxUndefinedNodeException
  {
    for (MxNode node : myNodes.values())
    {
      // Deleted nodes are skipped, and when several nodes match, the first in insertion order
      // wins.
      if (!node.isDeviceDeleted() && match.test(node))
        return node;
    }
    throw new MxUndefinedNodeException("No node with " + what);
  }

  public MxNode getReadOnlyNodeObject(MxObjectID id) throws MxUndefinedNodeException
  {
    return find(node -> id.equals(node.getObjectID()), "object id " + id);
  }

  public MxNode getNodeByIPAddress(String address) throws MxUndefinedNodeException
  {
    return find(node -> node.getIPAddressList().contains(address), "address " + address);
  }

  public MxNode getNodeByNormUniqueIDENT(String normUniqueId) throws MxUndefinedNodeException
  {
    return find(node -> normUniqueId.equalsIgnoreCase(node.getUniqueIdentifier()), "unique id " + normUniqueId);
  }

  public MxNode getNodeByAgentUUID(String agentUuid) throws MxUndefinedNodeException
  {
    return find(node -> agentUuid.equalsIgnoreCase(node.getAgentUUID()), "agent UUID " + agentUuid);
  }

  public MxNode getNodeByHostname(String hostName) throws MxUndefinedNodeException
  {
    // A blank name matches nothing; without this check it would match every node whose host name
    // is still the empty default.
    return find(node -> hostName != null && !hostName.isEmpty() && hostName.equalsIgnoreCase(node.getHostName()),
        "host name " + hostName);
  }

  public MxNode getNodeByNodeOrHostName(String name) throws MxUndefinedNodeException, MxInvalidNodeNameException
  {
    return getNodeByNodeOrHostName(name, true);
  }

  /**
   * Matches the node name or the host name, ignoring case; with matchShortHostName also a host
   * name whose first DNS label is the name.
   * @throws MxInvalidNodeNameException for a blank name
   */
  public MxNode getNodeByNodeOrHostName(String name, boolean matchShortHostName)
      throws MxUndefinedNodeException, MxInvalidNodeNameException
  {
    if (name == null || name.trim().isEmpty())
      throw new MxInvalidNodeNameException("A node name must not be blank");
    // With matchShortHostName, name srv matches host name srv.a.b, since only the part before the
    // first dot is compared.
    return find(node -> name.equalsIgnoreCase(node.getNameString()) || name.equalsIgnoreCase(node.getHostName())
        || (matchShortHostName && node.getHostName() != null && name.equalsIgnoreCase(node.getHostName().split("\\.")[0])),
        "name " + name);
  }

  private static int setting(String key)
  {
    // Reads an integer setting, taking 2 when the key is not set.
    return Integer.parseInt(GlobalSettings.getProperty(key, "2"));
  }

  /**
   * Gives the node a key and a GUID when it lacks them, and the SNMP and ping timeouts and retries
   * of the settings where they are 0, and holds it.
   */
  private void hold(MxNode node)
  {
    MxNode holder = myNodes.get(node.getKey());
    // A fresh key is given when the node has none or another object already holds its key; e.g.
    // with myLastKey 4 a new node gets 5, while a node held again under its own key keeps it.
    if (node.getKey() == 0 || (holder != null && holder != node))
      node.setKey(++myLastKey);
    if (node.getGUID() == null)
      node.setGUID(UUID.randomUUID().toString());
    // Only zero values are filled, so values the caller set stay as they are.
    if (node.getSnmpTimeOut() == 0)
      node.setSnmpTimeOut(setting("NetworkTimeout"));
    if (node.getSnmpRetry() == 0)
      node.setSnmpRetry(setting("NetworkRetries"));
    if (node.getIcmpTimeOut() == 0)
      node.setIcmpTimeOut(setting("IcmpTimeout"));
    if (node.getIcmpRetry() == 0)
      node.setIcmpRetry(setting("IcmpRetries"));
    // Putting under an existing key replaces what was there, which is why a second object sharing
    // a key got a fresh key above.
    myNodes.put(node.getKey(), node);
  }

  /**
   * Holds the node as pending, for identification to decide on it.
   */
  public synchronized void addNodeToCacheForDiscovery(MxCoreTransaction tx, MxNode node)
  {
    hold(node);
    // Marking pending leaves the node's stored flag as it was.
    node.setDevicePending();
  }

  public synchronized void addNode(MxCoreTransaction tx, MxNode node) throws MxException
  {
    hold(node);
    // Marking stored also clears the pending flag, so a pending node added here becomes a stored
    // one.
    node.setDeviceInDB();
  }

  private void checkHeld(MxNode node) throws MxUndefinedNodeException
  {
    MxNode held = myNodes.get(node.getKey());
    // The check goes by key alone, so the node passed need not be the very object the store holds.
    if (held == null || held.isDeviceDeleted())
      throw new MxUndefinedNodeException("The store does not hold " + node.getDebugString());
  }

  public synchronized void modifyNode(MxCoreTransaction tx, MxNode node, boolean flag)
      throws MxNodeIsNotLockedException, MxObjectPersistenceException, MxUndefinedNodeException,
      MxInvalidNodeOperationException, MxDuplicateNodeException, MxInvalidTransactionException,
      MxUnauthorizedUserException, MxUndefinedUserException, MxInvalidUserException
  {
    checkHeld(node);
    // Replaces whatever object held the key with the one passed in.
    myNodes.put(node.getKey(), node);
  }

  public synchronized void renameNode(MxCoreTransaction tx, MxNode origNode, MxNode renamedNode)
      throws MxNodeIsNotLockedException, MxObjectPersistenceException, MxUndefinedNodeException,
      MxInvalidNodeOperationException, MxDuplicateNodeException, MxInvalidTransactionException
  {
    checkHeld(renamedNode);
    // Keyed by the renamed node, which takes over that key's slot in the map.
    myNodes.put(renamedNode.getKey(), renamedNode);
  }

  public synchronized void deleteNode(MxCoreTransaction tx, MxNode node) throws MxException
  {
    checkHeld(node);
    // Removed from the map and then flagged deleted, so references callers still hold to this
    // object read as deleted.
    myNodes.remove(node.getKey());
    node.setDeviceDeleted();
  }
}
