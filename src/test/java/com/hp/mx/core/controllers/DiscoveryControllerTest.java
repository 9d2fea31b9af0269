/*
 * Tests discovery end to end against SNMP devices opened once on 127.0.0.x loopback addresses,
 * each built from a device file with some lines changed. Most tests resolve an address through
 * DiscoverySystemResolver, run an IdentifyTask on the resolved node, and then query the shared
 * node store STORE, the per-target job status, or the default managers for URLs, status and
 * associations. The store and the device list are shared by the whole class, and each test uses
 * addresses that no other test in the class touches. System properties that switch filters or
 * options are set inside try blocks and cleared in finally.
 */
package com.hp.mx.core.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.MgmtProtoType_t;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.tools.datacollection.DcCoordinator;
import com.hp.mx.core.tools.discovery.DiscoveryDoneJMSMessageBody;
import com.hp.mx.core.tools.discovery.DiscoveryEventData;
import com.hp.mx.core.tools.discovery.DiscoveryJMSPublisher;
import com.hp.mx.core.tools.discovery.DiscoverySystemResolver;
import com.hp.mx.core.tools.identification.DeviceIdentifyThread;
import com.hp.mx.core.tools.identification.GuestListPostProcessor;
import com.hp.mx.core.tools.identification.IdentifyTask;
import com.hp.mx.core.tools.swmaintenance.SWDeploymentDcComp;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;

import devicesim.DeviceFiles;
import devicesim.SnmpDeviceStandIn;

import jakarta.jms.Connection;
import jakarta.jms.MessageConsumer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DiscoveryControllerTest
{
  /**
   * Node controller shared by all tests. Nodes that discovery adds are looked up here by address
   * or name, and a lookup that finds nothing throws MxUndefinedNodeException.
   */
  private static final MxNodeController STORE = MxNodeController.getDefaultControllerNoEx();
  /**
   * Prefixes of device-file lines, each an OID followed by a type; a test appends the value and
   * device() passes the finished line on with the base file.
   */
  private static final String SERIAL = "1.3.6.1.2.1.47.1.1.1.1.11.1001 STRING ";
  private static final String GUID = "1.3.6.1.4.1.232.11.2.10.3.0 HEX ";
  /**
   * Every device opened by device(), kept so that stopDevices can close each one after the last
   * test.
   */
  private static final List<Closeable> ourDevices = new ArrayList<>();

  private static void device(int host, String base, String... lines) throws Exception
  {
    // createDirectories returns the directory and does nothing if it already exists, so repeating
    // it on every call is harmless.
    Path dir = Files.createDirectories(Path.of("target", "devices"));
    ourDevices.add(new SnmpDeviceStandIn("127.0.0." + host, DeviceFiles.variant(dir, base, lines)));
  }

  /**
   * Opens the devices once for the whole class. Addresses that tests use but that are not opened
   * here, such as 48, 49 and 69, get no device from this class.
   */
  @BeforeAll
  static void startDevices() throws Exception
  {
    device(41, "switch.txt", SERIAL + "SW41");
    device(42, "proliant-server.txt");
    device(43, "mgmt-processor.txt");
    device(44, "switch.txt");
    device(47, "mgmt-processor.txt");
    // Addresses 51 and 52 carry the same GUID line, which the merge test needs, and 52 also gets a
    // changed OID line.
    device(51, "proliant-server.txt", GUID + "51515151515151515151515151515151");
    device(52, "proliant-server.txt", GUID + "51515151515151515151515151515151", "1.3.6.1.2.1.1.2.0 OID 1.3.6.1.4.1.99998.9");
    device(53, "switch.txt", SERIAL + "SW53");
    device(54, "switch.txt", SERIAL + "SW54");
    device(59, "mgmt-processor.txt");
    device(61, "proliant-server.txt", GUID + "61616161616161616161616161616161");
    device(62, "switch.txt", SERIAL + "SW62");
    device(63, "mgmt-processor.txt");
    // Addresses 64 and 65 carry the same changed OID line; the virtual-node test identifies them
    // with different settings.
    device(64, "switch.txt", SERIAL + "SW64", "1.3.6.1.2.1.1.2.0 OID 1.3.6.1.4.1.99998.8");
    device(65, "switch.txt", SERIAL + "SW65", "1.3.6.1.2.1.1.2.0 OID 1.3.6.1.4.1.99998.8");
  }

  @AfterAll
  static void stopDevices() throws Exception
  {
    for (Closeable device : ourDevices)
      device.close();
  }

  /**
   * Builds a node named by the address that holds that address as its one IP address. It is not
   * added to STORE here.
   */
  private static MxNode source(String address)
  {
    MxNode node = new MxNode(address);
    node.addIPAddress(address);
    return node;
  }

  /**
   * Resolves the address as discovery does, then runs the ID task on the node as a manual discovery.
   */
  private static IdentifyTask identify(String address)
  {
    MxNode source = source(address);
    // Resolving finds or creates the node in STORE for the source; the task then runs on that
    // resolved node while source stays the discovery source.
    MxNode resolved = new DiscoverySystemResolver(source).startNodeResolving();
    IdentifyTask task = new IdentifyTask(List.of(resolved), source, new DiscoveryEventData("Manual", source, false), null);
    // run is called directly on the test thread, and callers read the node and target status right
    // after it returns.
    task.run();
    return task;
  }

  /**
   * Lines the task logged for one target, which is keyed by the target's address.
   */
  private static List<String> output(IdentifyTask task, String target)
  {
    return task.getTargetStatus(target).getOutput().getLines();
  }

  private static String block(String listing, String node)
  {
    int start = listing.indexOf("Node " + node + " ");
    int end = listing.indexOf("\nNode ", start);
    return listing.substring(start, end < 0 ? listing.length() : end);
  }

  @Test
  void startListsEveryNodeIdentified() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    PrintStream stderr = System.err;
    System.setOut(new PrintStream(out, true));
    // System.out is already the capture stream at this point, so errors land in the same buffer;
    // these two lines must stay in this order.
    System.setErr(System.out);
    try
    {
      DiscoveryController.main(new String[] { "127.0.0.42", "127.0.0.43", "127.0.0.44", "nosuchhost.invalid", "127.0.0.49" });
    }
    finally
    {
      // The streams are restored in finally even if main throws, so later tests print normally.
      System.setOut(stdout);
      System.setErr(stderr);
    }
    String listing = out.toString();
    // The listing is passed as the failure message, so a failed assert shows the whole output.
    assertTrue(listing.contains("Discovery of nosuchhost.invalid failed: "), listing);
    String server = block(listing, "127.0.0.42");
    assertTrue(server.contains("type:       Server [HPProLiant]"), server);
    assertTrue(server.contains("model:      ProLiant DL380 G5"), server);
    assertTrue(server.contains("serial:     USE7340ABC"), server);
    assertTrue(server.contains("product id: 380325-001"), server);
    assertTrue(server.contains("agent UUID: 3A4B5C6D7E8F90A1B2C3D4E5F6071829"), server);
    assertTrue(server.contains("OS:         Microsoft Windows Server 2003 5.2 (WINNT, Microsoft)"), server);
    // Each remaining block is checked for one field: the processor type, the URL list, and, for
    // the address with no device, the Unknown type with no subtypes.
    assertTrue(block(listing, "127.0.0.43").contains("type:       MgmtProc [ILO]"));
    assertTrue(block(listing, "127.0.0.44").contains("URLs:       [http://www.procurve.com/ ProCurve Networking]"));
    assertTrue(block(listing, "127.0.0.49").contains("type:       Unknown []"));
  }

  @Test
  void replyReachesControllerAndDoneMessageIsPublished() throws Exception
  {
    // The consumer subscribes to the topic before discovery starts. A topic consumer made by
    // createConsumer is non-durable and only sees messages published after it exists.
    ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(DiscoveryJMSPublisher.DEFAULT_BROKER_URL);
    // getObject deserialises an ObjectMessage body only if its classes fall within these packages.
    factory.setTrustedPackages(List.of("com.hp.mx", "java.util"));
    try (Connection connection = factory.createConnection())
    {
      connection.start();
      Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      MessageConsumer consumer = session.createConsumer(session.createTopic(DiscoveryJMSPublisher.TOPIC));

      // The call runs on another thread and is abandoned if it has not returned after 60 seconds,
      // which makes a hang fail the test.
      assertTimeoutPreemptively(Duration.ofSeconds(60), () ->
          DiscoveryController.getDefaultController().discoverASystem(new MxCoreTransaction(), source("127.0.0.47"), true, "Manual", true));
      Object nodeId = STORE.getNodeByIPAddress("127.0.0.47").getObjectID();
      boolean received = false;
      // Reads messages up to 10 seconds apart until one lists the node, skipping other done
      // messages on the topic. A null from receive ends the loop with received still false.
      for (ObjectMessage msg = (ObjectMessage) consumer.receive(10000); msg != null && !received; msg = (ObjectMessage) consumer.receive(10000))
        received = ((DiscoveryDoneJMSMessageBody) msg.getObject()).getSuccessfulNodeIds().contains(nodeId);
      assertTrue(received);
    }
  }

  @Test
  void nodeWithoutAddressStillGetsTheReply()
  {
    // Passes only if discoverASystem returns within 60 seconds for a node that has no IP address.
    assertTimeoutPreemptively(Duration.ofSeconds(60), () ->
        DiscoveryController.getDefaultController().discoverASystem(new MxCoreTransaction(), new MxNode("no-address-node"), true, "Manual", true));
  }

  @Test
  void eachTargetReportsItsStatusToTheJobManager()
  {
    // The output holds the steps as logged words: startId first, passFilt once the filter passes,
    // and done last. Both the target and the job end COMPLETE.
    IdentifyTask task = identify("127.0.0.41");
    MxTargetStatus status = task.getTargetStatus("127.0.0.41");
    assertEquals(MxTargetState_t.COMPLETE, status.getState());
    List<String> lines = status.getOutput().getLines();
    assertEquals("startId", lines.get(0));
    assertTrue(lines.contains("passFilt"));
    assertEquals("done", lines.get(lines.size() - 1));
    assertEquals(MxTargetState_t.COMPLETE, task.getJob().getState());
  }

  @Test
  void discoveryFilterDeletesPendingNodesOfOtherTypes()
  {
    // The discovery filter is read from these system properties. Both are cleared in finally so
    // that the other tests run unfiltered.
    System.setProperty("DiscFilterState", "enabled");
    try
    {
      System.setProperty("DiscFilterTypes", "Server");
      // With only Server allowed, the switch at 53 fails the filter, the target and the job end
      // FAILED, and its pending node is deleted, so STORE no longer finds the address.
      IdentifyTask task = identify("127.0.0.53");
      assertEquals(MxTargetState_t.FAILED, task.getTargetStatus("127.0.0.53").getState());
      assertTrue(output(task, "127.0.0.53").contains("failFilt"));
      assertEquals(MxTargetState_t.FAILED, task.getJob().getState());
      assertThrows(MxUndefinedNodeException.class, () -> STORE.getNodeByIPAddress("127.0.0.53"));

      System.setProperty("DiscFilterTypes", "Switch,OnlyHp");
      task = identify("127.0.0.54");
      assertTrue(output(task, "127.0.0.54").contains("failFilt"));
      assertThrows(MxUndefinedNodeException.class, () -> STORE.getNodeByIPAddress("127.0.0.54"));
    }
    finally
    {
      System.clearProperty("DiscFilterState");
      System.clearProperty("DiscFilterTypes");
    }
  }

  @Test
  void secondAddressOfTheSameServerIsMergedIntoTheFirstNode() throws Exception
  {
    // The first address creates the node that keeps the identity. The second address, which
    // carries the same GUID line, first resolves to a separate node.
    identify("127.0.0.51");
    MxNode first = STORE.getNodeByIPAddress("127.0.0.51");
    MxNode source = source("127.0.0.52");
    MxNode duplicate = new DiscoverySystemResolver(source).startNodeResolving();
    // Runs without event data. Identification finds the same GUID and merges: the duplicate is
    // deleted, 52 then maps to first, first holds exactly one URL, and the duplicate's key holds
    // none.
    new IdentifyTask(List.of(duplicate), source, null, null).run();

    assertTrue(duplicate.isDeviceDeleted());
    assertSame(first, STORE.getNodeByIPAddress("127.0.0.52"));
    assertTrue(first.getIPAddressList().contains("127.0.0.51"));
    assertEquals(List.of("http://merge.test/ Merge"), NodeUrlManager.getDefaultManager().getUrls(first.getKey()));
    assertTrue(NodeUrlManager.getDefaultManager().getUrls(duplicate.getKey()).isEmpty());
  }

  @Test
  void statusRowHasTheCoordinatorColumns() throws Exception
  {
    DeviceIdentifyThread thread = new DeviceIdentifyThread();
    thread.setDevice(new DiscoverySystemResolver(source("127.0.0.48")).startNodeResolving());
    thread.run();
    StringBuffer hdr = new StringBuffer();
    thread.getStatusHdr(hdr);
    // The header has one column per identifier, and these two columns must be adjacent.
    assertTrue(hdr.toString().contains("<td>ProliantSnmpIdentifier</td><td>SnmpSTMIdentifier</td>"));
    StringBuffer row = new StringBuffer();
    thread.getStatus(row);
    assertTrue(row.toString().startsWith("<tr>") && row.toString().endsWith("</tr>"));
    // split("<td>") gives one more piece than there are cells, so 10 cells are expected. For
    // example, "<tr><td>a</td><td>b</td></tr>" splits into three pieces, which means two cells.
    assertEquals(10, row.toString().split("<td>").length - 1);
  }

  @Test
  void respondingNodesGetStatusLicenceTrustAndDataCollection() throws Exception
  {
    IdentifyTask task = identify("127.0.0.61");
    MxNode server = STORE.getNodeByIPAddress("127.0.0.61");
    // The value under the source found by the name compaq.hmma.PingStatus must be NORMAL for the
    // responding server.
    assertEquals(DeviceStatusType.NORMAL, NodeStatusManager.getDefaultManager().get(server.getKey()).getStatusValues()
        .get(NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource("compaq.hmma.PingStatus")));
    assertEquals("380325-001", server.getProductId());
    // The task output must include the licence, trust and limited data-collection steps logged for
    // this target.
    assertTrue(output(task, "127.0.0.61").containsAll(List.of("licMgr", "smhNotTrusted", "limitedDcDone")));

    identify("127.0.0.62");
    MxNode sw = STORE.getNodeByIPAddress("127.0.0.62");
    // For the switch, the value under SWDeploymentDcComp.SWStatusSource must be SW_SWITCH.
    assertEquals(DeviceStatusType.SW_SWITCH,
        NodeStatusManager.getDefaultManager().get(sw.getKey()).getStatusValues().get(SWDeploymentDcComp.SWStatusSource));

    // identification finds no serial number for this management processor; data collection does
    identify("127.0.0.63");
    assertEquals("ILOCZJ7340ABC", STORE.getNodeByIPAddress("127.0.0.63").getSerialNumber());
  }

  @Test
  void dataCollectionReportsAnAgentThatDoesNotAnswer()
  {
    MxNode node = source("127.0.0.69");
    node.setSnmpTimeOut(1);
    node.setIsProtocolSupported(MgmtProtoType_t.SNMP_PROTO, true);
    Vector storage = new Vector();
    DcCoordinator dc = new DcCoordinator();
    dc.setDevice(node);
    dc.setCollectSNMPDataState(true);
    dc.setCategoryList(new Vector<>(List.of(1)));
    dc.setUserStorage(storage);
    dc.run();
    // The only message must be the timeout one, and nothing may be added to the user storage.
    assertEquals(List.of(DcCoordinator.SNMP_TIMEOUT_MSG), dc.getMessageIDs());
    assertTrue(storage.isEmpty());
  }

  @Test
  void virtualNodesAreAssociatedAndAddedWhenTheirSettingIsChecked() throws Exception
  {
    // Without the virtual-node setting, identifying 65 adds no guest node.
    identify("127.0.0.65");
    assertThrows(MxUndefinedNodeException.class, () -> STORE.getNodeByNodeOrHostName("guest-of-127.0.0.65"));

    // The setting is checked only while 64 is identified and is cleared again before the asserts.
    System.setProperty("hpvmDisc_enabled_state", "checked");
    try
    {
      identify("127.0.0.64");
    }
    finally
    {
      System.clearProperty("hpvmDisc_enabled_state");
    }
    MxNode host = STORE.getNodeByIPAddress("127.0.0.64");
    // The host is associated with both nodes that GuestListPostProcessor reports, nPar first and
    // then the guest.
    assertEquals(List.of("npar-of-127.0.0.64", "guest-of-127.0.0.64"), NodeAssociationsManager.getDefaultManager()
        .getAssociatedNodes(host.getKey()).stream().map(MxNode::getNameString).toList());
    // nPar discovery is not checked: its node is left out, the guests' are still added
    assertThrows(MxUndefinedNodeException.class, () -> STORE.getNodeByNodeOrHostName("npar-of-127.0.0.64"));
    MxNode guest = STORE.getNodeByNodeOrHostName("guest-of-127.0.0.64");
    assertTrue(guest.isDeviceInDB());
    assertEquals(GuestListPostProcessor.GUEST_ADDRESS, guest.getWorkingAddress());
    // queued for discovery: identification of the guest's address follows on a worker thread
    long deadline = System.currentTimeMillis() + 30000;
    while (!guest.getDeviceType().equals("MgmtProc") && System.currentTimeMillis() < deadline)
      Thread.sleep(100);
    assertEquals("MgmtProc", guest.getDeviceType());
    assertFalse(guest.isDevicePending());
  }
}
