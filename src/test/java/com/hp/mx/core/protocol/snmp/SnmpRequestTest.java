package com.hp.mx.core.protocol.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.nodemanager.MxNode;

import devicesim.DeviceFiles;
import devicesim.SnmpDeviceStandIn;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnmpRequestTest
{
  @TempDir
  static Path ourDir;
  private static SnmpDeviceStandIn ourDevice;

  @BeforeAll
  static void startDevice() throws Exception
  {
    // The three lines give an integer 72, a hex value, and a STRING line with no value, which the
    // helper test reads back as empty.
    ourDevice = new SnmpDeviceStandIn("127.0.0.20", DeviceFiles.variant(ourDir, "switch.txt",
        "1.3.6.1.2.1.1.7.0 INTEGER 72", "1.3.6.1.4.1.232.11.2.10.3.0 HEX 00FF10", "1.3.6.1.2.1.1.6.0 STRING"));
  }

  @AfterAll
  static void stopDevice() throws Exception
  {
    ourDevice.close();
  }

  private static SnmpRequest request(String address)
  {
    MxNode node = new MxNode(address);
    node.addIPAddress(address);
    // A timeout of 1 keeps the test against the absent agent short.
    node.setSnmpTimeOut(1);
    return new SnmpRequest(node);
  }

  @Test
  void oneGetAnswersEveryVarbindWithItsType()
  {
    SnmpRequest req = request("127.0.0.20");
    // Each OID carries its response id in brackets, from 1 to 4.
    req.setAsn1Numbers("1.3.6.1.2.1.1.5.0[1],1.3.6.1.4.1.232.11.2.10.3.0[2],1.3.6.1.2.1.1.7.0[3],1.3.6.1.2.1.1.2.0[4]");
    // Varbinds added this way take the next ids, 5 and 6. No id 7 exists, so findById(7) returns
    // null.
    req.addSnmpGetVarbind("1.3.6.1.2.1.4.20.1.1.127.0.0.4");
    req.addSnmpGetVarbind("1.3.6.1.2.1.1.99.0");
    req.SnmpGet();
    SnmpResponse resp = req.getResponseVarbinds();

    assertEquals("EDGE-SWITCH", resp.findById(1).getValue());
    // getIntType gives the ASN.1 tag of each value: the test expects 4 for the string, 2 for the
    // integer, 6 for the OID and 64 for the IP address.
    assertEquals(4, resp.findById(1).getIntType());
    assertFalse(resp.findById(1).isBinary());
    assertEquals("00FF10", resp.findById(2).getValue());
    assertTrue(resp.findById(2).isBinary());
    assertEquals(72, resp.findById(3).getIntValue());
    assertEquals(2, resp.findById(3).getIntType());
    assertEquals("1.3.6.1.4.1.11.2.3.7.11.29", resp.findById(4).getOidValue());
    assertEquals(6, resp.findById(4).getIntType());
    assertEquals("127.0.0.4", resp.findById(5).getIPAddrValue());
    assertEquals(64, resp.findById(5).getIntType());
    // an OID the device lacks fails alone
    assertTrue(resp.findById(6).isError());
    // The failed varbind reports its error code through getIntValue.
    assertEquals(SnmpResponseVarBind.NO_SUCH_NAME_ERROR, resp.findById(6).getIntValue());
    assertNull(resp.findById(7));
  }

  @Test
  void noAgentTimesOutEveryVarbind()
  {
    SnmpRequest req = request("127.0.0.21");
    req.setAsn1Numbers("1.3.6.1.2.1.1.5.0[1],1.3.6.1.2.1.1.2.0[2]");
    long start = System.currentTimeMillis();
    req.SnmpGet();
    // With no agent and a timeout of 1, SnmpGet must return within 3 seconds, and both ids must
    // carry the timed-out error code.
    assertTrue(System.currentTimeMillis() - start < 3000);
    for (int id = 1; id <= 2; id++)
    {
      assertTrue(req.getResponseVarbinds().findById(id).isError());
      assertEquals(SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR, req.getResponseVarbinds().findById(id).getErrorCode());
    }
  }

  @Test
  void helperTurnsEmptyValueIntoNullOnlyWhenAsked()
  {
    SnmpRequest req = request("127.0.0.20");
    // The empty STRING line comes back as "" by default and as null when the last argument is
    // false. An OID the device lacks gives null, while the int helper takes an OID with its own
    // bracketed id.
    assertEquals("", SnmpHelperMethods.getStringValueFromMib("1.3.6.1.2.1.1.6.0", null, req));
    assertNull(SnmpHelperMethods.getStringValueFromMib("1.3.6.1.2.1.1.6.0", null, req, false));
    assertEquals(72, SnmpHelperMethods.getIntValueFromMib("1.3.6.1.2.1.1.7.0[1]", null, req));
    assertNull(SnmpHelperMethods.getStringValueFromMib("1.3.6.1.2.1.1.99.0", null, req));
  }
}
