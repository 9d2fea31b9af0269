/*
 * Tests how DiscoverySystemResolver matches a discovery source against nodes in the shared store,
 * by unique id, agent UUID, name or address, and what each match does to names, host names and
 * addresses. stored() adds nodes to STORE before a run, and each test uses its own 127.0.1.x
 * addresses and names. Two tests call resolveByIdentifiers with data of the kind identification
 * supplies, and the last one checks the full DNS name test.
 */
package com.hp.mx.core.tools.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;

import org.junit.jupiter.api.Test;

class DiscoverySystemResolverTest
{
  private static final MxNodeController STORE = MxNodeController.getDefaultControllerNoEx();

  /**
   * Builds a node with the given name, host name and addresses; it is not stored.
   */
  private static MxNode source(String name, String hostName, String... addresses)
  {
    MxNode node = new MxNode(name);
    node.setHostName(hostName);
    for (String address : addresses)
      node.addIPAddress(address);
    return node;
  }

  /**
   * Adds a node to STORE with one address, or none when address is null, an empty host name, and
   * the given unique id, which may be null.
   */
  private static MxNode stored(String name, String address, String uniqueId) throws Exception
  {
    MxNode node = source(name, "", address == null ? new String[0] : new String[] { address });
    node.setUniqueIdentifier(uniqueId);
    STORE.addNode(new MxCoreTransaction(), node);
    return node;
  }

  @Test
  void unknownSystemBecomesPendingNodeWithDefaults() throws Exception
  {
    MxNode resolved = new DiscoverySystemResolver(source("srv", "srv.example.com", "127.0.1.1")).startNodeResolving();

    assertSame(resolved, STORE.getNodeByIPAddress("127.0.1.1"));
    assertTrue(resolved.isDevicePending());
    assertEquals("srv", resolved.getNameString());
    assertEquals("srv.example.com", resolved.getHostName());
    // NetworkTimeout, NetworkRetries, IcmpTimeout, IcmpRetries as surefire sets them
    assertEquals(1, resolved.getSnmpTimeOut());
    assertEquals(0, resolved.getSnmpRetry());
    assertEquals(1, resolved.getIcmpTimeOut());
    assertEquals(0, resolved.getIcmpRetry());
    // 511 is binary 111111111, so all nine low bits of the mask stay set for this source.
    assertEquals(511, resolved.getDefaultsMask());
  }

  @Test
  void storedCredentialsClearTheirDefaultBits()
  {
    assertEquals(511 & ~3, new DiscoverySystemResolver(source("credsrv", "", "127.0.1.2")).startNodeResolving().getDefaultsMask());
    assertEquals(511 & ~192, new DiscoverySystemResolver(source("wbemsrv", "", "127.0.1.3")).startNodeResolving().getDefaultsMask());
  }

  @Test
  void nodeFoundByUniqueIdTakesNameAndAddress() throws Exception
  {
    MxNode byId = stored("alpha", "127.0.1.10", "UID-10");
    MxNode byName = stored("web10", "127.0.1.11", null);
    byName.setHostName("web10.example.com");
    MxNode source = source("web10", "web10.example.com", "127.0.1.12");
    source.setUniqueIdentifier("UID-10");

    // The unique id wins over the name: byId takes the source's name, host name and address, while
    // byName, which held that name, is renamed to its address and loses its host name.
    assertSame(byId, new DiscoverySystemResolver(source).startNodeResolving());
    assertEquals("web10", byId.getNameString());
    assertEquals("web10.example.com", byId.getHostName());
    assertEquals("127.0.1.12", byId.getWorkingAddress());
    assertEquals("127.0.1.11", byName.getNameString());
    assertEquals("", byName.getHostName());
  }

  @Test
  void rediscoveryByAddressKeepsRealNameAndHostName() throws Exception
  {
    MxNode node = stored("k70", "127.0.1.70", null);
    node.setHostName("k70.example.com");

    // The source's name is only its address and its host name is empty, so the node keeps k70 and
    // its host name.
    assertSame(node, new DiscoverySystemResolver(source("127.0.1.70", "", "127.0.1.70")).startNodeResolving());
    assertEquals("k70", node.getNameString());
    assertEquals("k70.example.com", node.getHostName());
  }

  @Test
  void nameHolderWithoutAddressGetsOrphanName() throws Exception
  {
    MxNode byAgent = stored("beta", "127.0.1.20", null);
    byAgent.setAgentUUID("agent-20");
    MxNode byName = stored("web20", null, null);
    MxNode source = source("web20", "", "127.0.1.20");
    source.setAgentUUID("AGENT-20");

    // The agent UUIDs match even though their case differs. byName has no address to be renamed
    // to, so it becomes Orphan-<key>-web20.
    assertSame(byAgent, new DiscoverySystemResolver(source).startNodeResolving());
    assertEquals("web20", byAgent.getNameString());
    assertEquals("Orphan-" + byName.getKey() + "-web20", byName.getNameString());
  }

  @Test
  void addressHolderWithOtherUniqueIdLosesAddressToNewNode() throws Exception
  {
    MxNode holder = stored("c30", "127.0.1.30", "UID-30");
    MxNode source = source("newbox", "", "127.0.1.30");
    source.setUniqueIdentifier("UID-31");

    // The unique ids differ, so the holder is not reused: a new pending node takes the address,
    // and the holder loses it.
    MxNode resolved = new DiscoverySystemResolver(source).startNodeResolving();
    assertTrue(resolved.isDevicePending());
    assertEquals("newbox", resolved.getNameString());
    assertEquals("127.0.1.30", resolved.getWorkingAddress());
    assertFalse(holder.getIPAddressList().contains("127.0.1.30"));
  }

  @Test
  void extraAddressesOfTheSourceMoveToTheResolvedNode() throws Exception
  {
    MxNode resolvedNode = stored("e40", "127.0.1.40", "UID-40");
    MxNode other = stored("f41", "127.0.1.41", null);
    MxNode source = source("e40", "", "127.0.1.40", "127.0.1.41");
    source.setUniqueIdentifier("UID-40");

    // Matched by unique id, the node gains the source's second address, which is taken from the
    // node that held it.
    assertSame(resolvedNode, new DiscoverySystemResolver(source).startNodeResolving());
    assertTrue(resolvedNode.getIPAddressList().contains("127.0.1.41"));
    assertFalse(other.getIPAddressList().contains("127.0.1.41"));
  }

  @Test
  void identifiersFromIdentificationFindTheStoredNode() throws Exception
  {
    MxNode storedNode = stored("g50", "127.0.1.50", "ABC50");
    MxNode pending = source("p51", "", "127.0.1.51");
    // The pending node is placed in the discovery cache, not stored, before resolveByIdentifiers
    // runs.
    STORE.addNodeToCacheForDiscovery(new MxCoreTransaction(), pending);
    DeviceIdentificationData data = new DeviceIdentificationData();
    data.addNormUniqueIDENTToList("ABC50");
    data.addAgentUUIDToList("{abc-50}");

    // The unique id ABC50 finds storedNode, which then takes the agent UUID and the pending node's
    // address.
    assertSame(storedNode, new DiscoverySystemResolver(pending).resolveByIdentifiers(pending, data));
    assertEquals("{abc-50}", storedNode.getAgentUUID());
    assertTrue(storedNode.getIPAddressList().contains("127.0.1.51"));
  }

  @Test
  void missingUniqueIdIsTheNormalizedAgentUuid() throws Exception
  {
    MxNode node = stored("h60", "127.0.1.60", null);
    DeviceIdentificationData data = new DeviceIdentificationData();
    data.addAgentUUIDToList("{def-60}");

    assertSame(node, new DiscoverySystemResolver(node).resolveByIdentifiers(node, data));
    assertEquals("{def-60}", node.getAgentUUID());
    // With no unique id set, the unique id becomes the agent UUID with braces and the hyphen
    // dropped and letters upper-cased, so {def-60} gives DEF60.
    assertEquals("DEF60", node.getUniqueIdentifier());
  }

  @Test
  void fullDnsNameNeedsADotAndALetter()
  {
    assertTrue(DiscoverySystemResolver.checkIfIsFullDns("srv.example.com"));
    assertFalse(DiscoverySystemResolver.checkIfIsFullDns("srv"));
    assertFalse(DiscoverySystemResolver.checkIfIsFullDns("10.0.0.1"));
  }
}
