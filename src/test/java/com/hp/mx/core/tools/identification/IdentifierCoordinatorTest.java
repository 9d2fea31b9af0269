/*
 * Tests the coordinator that identifies a node over SNMP. Each test writes a variant of a device
 * file, opens it at 127.0.0.host for the run only, identifies a fresh node, and checks its type,
 * subtypes and software attributes and the identification data. The rule tests change the line
 * built on SYS_OID so that different identification rules match.
 */
package com.hp.mx.core.tools.identification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.nodemanager.MgmtProtoType_t;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeUrlManager;

import devicesim.DeviceFiles;
import devicesim.SnmpDeviceStandIn;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IdentifierCoordinatorTest
{
  /**
   * Prefixes of device-file lines, each an OID and a type; a test appends the value.
   */
  private static final String SYS_OID = "1.3.6.1.2.1.1.2.0 OID ";
  private static final String STATUS_ARRAY = "1.3.6.1.4.1.232.11.2.10.1.0 HEX ";

  /**
   * JUnit gives each test a new temporary directory for its varied device files.
   */
  @TempDir
  Path myDir;
  /**
   * Identification data of the last identify call, which the asserts read.
   */
  private DeviceIdentificationData myData;

  /**
   * Identifies a device made from a shipped device file, through the coordinator, on 127.0.0.host.
   */
  private MxNode identify(int host, String base, String... lines) throws Exception
  {
    String address = "127.0.0." + host;
    MxNode node = new MxNode(address);
    node.addIPAddress(address);
    // The key is 10000 + host, for example 10035 for host 35; URLs are read back by this key.
    node.setKey(10000 + host);
    node.setSnmpTimeOut(1);
    myData = new DeviceIdentificationData();
    // The device is closed when the try ends, so it answers only while startIdentification runs.
    try (SnmpDeviceStandIn device = new SnmpDeviceStandIn(address, DeviceFiles.variant(myDir, base, lines)))
    {
      IdentifierCoordinator coordinator = new IdentifierCoordinator("test", Thread.currentThread().getThreadGroup());
      coordinator.setDevice(node);
      coordinator.setDeviceResponding(true);
      coordinator.setIdStateData(myData);
      coordinator.startIdentification();
    }
    return node;
  }

  @Test
  void proliantServer() throws Exception
  {
    MxNode node = identify(30, "proliant-server.txt");
    assertTrue(node.getIsProtocolSupported(MgmtProtoType_t.SNMP_PROTO));
    assertEquals("Server", node.getDeviceType());
    assertEquals(List.of("HPProLiant"), node.getDeviceSubTypes());
    assertEquals("ProLiant DL380 G5", node.getSWAttribute("ProductModel"));
    assertEquals("USE7340ABC", myData.getSerialNumber());
    assertEquals("Microsoft Windows Server 2003", node.getSWAttribute("OSName"));
    assertEquals("WINNT", node.getSWAttribute("OSType"));
    assertEquals("Microsoft", node.getSWAttribute("OSVendor"));
    assertEquals("5.2", node.getSWAttribute("OSVersion"));
    assertEquals("PROLIANT-SRV", node.getDeviceName(1));
    // For this file, the agent UUID and the normalised unique id are the same value.
    assertEquals(List.of("3A4B5C6D7E8F90A1B2C3D4E5F6071829"), myData.getAgentUUIDList());
    assertEquals(List.of("3A4B5C6D7E8F90A1B2C3D4E5F6071829"), myData.getNormUniqueIDENTList());
  }

  @Test
  void bladeModelAddsBladeAndClass() throws Exception
  {
    // Changing only the model line adds Blade and c-Class to the subtypes.
    MxNode node = identify(31, "proliant-server.txt", "1.3.6.1.4.1.232.2.2.4.2.0 STRING ProLiant BL460c G1");
    assertTrue(node.getDeviceSubTypes().containsAll(List.of("HPProLiant", "Blade", "c-Class")));
  }

  @Test
  void managementProcessor() throws Exception
  {
    MxNode node = identify(32, "mgmt-processor.txt");
    assertEquals("MgmtProc", node.getDeviceType());
    assertEquals(List.of("ILO"), node.getDeviceSubTypes());
    assertEquals("Management Processor", node.getSWAttribute("OSName"));
    assertTrue(myData.getAgentUUIDList().isEmpty());
  }

  @Test
  void desktopFlagTypesFromOctetThree() throws Exception
  {
    // Only this hex line differs from the server file, and the type becomes Workstation.
    MxNode node = identify(33, "proliant-server.txt", STATUS_ARRAY
        + "01000103020200000202000002020000020200000202000002020000020200000202000000000000");
    assertEquals("Workstation", node.getDeviceType());
  }

  @Test
  void snmpSwitchedOffSkipsIdentification() throws Exception
  {
    // With this property unchecked, the node is not marked as supporting SNMP and stays Unknown;
    // the property is cleared in finally.
    System.setProperty("snmp_check_state", "unchecked");
    try
    {
      MxNode node = identify(34, "proliant-server.txt");
      assertFalse(node.getIsProtocolSupported(MgmtProtoType_t.SNMP_PROTO));
      assertEquals("Unknown", node.getDeviceType());
    }
    finally
    {
      System.clearProperty("snmp_check_state");
    }
  }

  @Test
  void switchMatchedByShippedStartsWithRule() throws Exception
  {
    // switch.txt is used unchanged; a shipped starts-with rule gives Switch, subtype None, the
    // model, the URL and the serial.
    MxNode node = identify(35, "switch.txt");
    assertEquals("Switch", node.getDeviceType());
    assertEquals(List.of("None"), node.getDeviceSubTypes());
    assertEquals("HP ProCurve Switch", node.getSWAttribute("ProductModel"));
    assertEquals(List.of("http://www.procurve.com/ ProCurve Networking"), NodeUrlManager.getDefaultManager().getUrls(node.getKey()));
    assertEquals("SG707SU03K", myData.getSerialNumber());
  }

  @Test
  void exactRuleGivesItsOsData() throws Exception
  {
    // An exact rule for this OID gives the Server type, one subtype and full OS data.
    MxNode node = identify(36, "switch.txt", SYS_OID + "1.3.6.1.4.1.11.2.3.2.3");
    assertEquals("Server", node.getDeviceType());
    assertEquals(List.of("HP9000"), node.getDeviceSubTypes());
    assertEquals("HP-UX", node.getSWAttribute("OSName"));
    assertEquals("HPUX", node.getSWAttribute("OSType"));
    assertEquals("HP", node.getSWAttribute("OSVendor"));
  }

  @Test
  void noRuleGivesUnknownDevice() throws Exception
  {
    // No rule matches this OID, so the type is Unknown and the model is the fixed unknown text.
    MxNode node = identify(37, "switch.txt", SYS_OID + "1.3.6.1.4.1.99999.1");
    assertEquals("Unknown", node.getDeviceType());
    assertEquals("(Unknown SNMP Device)", node.getSWAttribute("ProductModel"));
  }

  @Test
  void exactRuleBeatsStartsWithAndLowerPriorityWins() throws Exception
  {
    // Both calls reuse host 38, each with a new file. The first OID is matched by an exact rule
    // over a starts-with rule, and the second picks the rule with the lower priority value.
    assertEquals("Exact Device", identify(38, "switch.txt", SYS_OID + "1.3.6.1.4.1.99998.1.1").getSWAttribute("ProductModel"));
    assertEquals("Priority 10", identify(38, "switch.txt", SYS_OID + "1.3.6.1.4.1.99998.2").getSWAttribute("ProductModel"));
  }

  @Test
  void mibCriterionDecidesWhetherARuleApplies() throws Exception
  {
    // For i from 0 to 4 the OID ends in 3 to 7, and the model must be expected[i]. All five runs
    // share host 39 and the same description line.
    String[] expected = { "Starts", "Contains", "Equals", "Ends", "Always" };
    for (int i = 0; i < expected.length; i++)
    {
      MxNode node = identify(39, "switch.txt", SYS_OID + "1.3.6.1.4.1.99998." + (3 + i),
          "1.3.6.1.2.1.1.1.0 STRING Acme Model 7 Controller");
      assertEquals(expected[i], node.getSWAttribute("ProductModel"));
    }
  }

  @Test
  void ruleRunsItsPostProcessor() throws Exception
  {
    // The rule for this OID runs GuestListPostProcessor, whose hpvmguest node is named after the
    // working address 127.0.0.40.
    identify(40, "switch.txt", SYS_OID + "1.3.6.1.4.1.99998.8");
    assertEquals("guest-of-127.0.0.40", myData.getListOfNodesByType("hpvmguest").get(0).getNameString());
  }
}
