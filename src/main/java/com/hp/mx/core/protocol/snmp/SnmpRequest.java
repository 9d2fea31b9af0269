package com.hp.mx.core.protocol.snmp;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * An SNMP v2c GET of a list of varbinds to the working address of a node, port 161, community
 * "public", with the node's SNMP timeout (seconds) and retries. Each varbind has an id.
 */
public class SnmpRequest
{
  private static DebugSubsystem myDebug = new DebugSubsystem(SnmpRequest.class);
  /**
   * One UDP session is shared by every request. It is created on first use and keeps listening
   * from then on.
   */
  private static Snmp ourSession;

  private final MxNode myNode;
  private final Map<Integer, String> myVarbinds = new LinkedHashMap<>();
  /**
   * Before any SnmpGet, the response is empty, so every lookup returns null.
   */
  private SnmpResponse myResponse = new SnmpResponse(Collections.emptyList());

  public SnmpRequest(MxNode node)
  {
    myNode = node;
  }

  /**
   * Synchronized, so concurrent first calls still create only one session.
   */
  private static synchronized Snmp session() throws IOException
  {
    if (ourSession == null)
    {
      ourSession = new Snmp(new DefaultUdpTransportMapping());
      ourSession.listen();
    }
    return ourSession;
  }

  /**
   * Replaces the varbinds by the comma-separated OIDs; "oid[n]" gives the OID the id n, an OID
   * without one takes the next id.
   */
  public void setAsn1Numbers(String oids)
  {
    // Clears all earlier varbinds, so ids restart and a list without brackets numbers from 1.
    myVarbinds.clear();
    for (String oid : oids.split(","))
    {
      oid = oid.trim();
      int bracket = oid.indexOf('[');
      if (bracket < 0)
        addSnmpGetVarbind(oid);
      else
        myVarbinds.put(Integer.parseInt(oid.substring(bracket + 1, oid.indexOf(']'))), oid.substring(0, bracket));
    }
  }

  /**
   * Appends the OID with the next id.
   */
  public void addSnmpGetVarbind(String oid)
  {
    // The next id is the highest id plus one, or 1 when the list is empty. Ids 1 and 7 give 8.
    myVarbinds.put(myVarbinds.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1, oid);
  }

  /**
   * @param type 1, GET: the only type
   */
  public void setRequestType(int type)
  {
    if (type != 1)
      throw new IllegalArgumentException("Only GET (1) is supported, not " + type);
  }

  public void clearSnmpReqInfo()
  {
    myVarbinds.clear();
    myResponse = new SnmpResponse(Collections.emptyList());
  }

  /**
   * Sends one GET with all varbinds and keeps the response.
   */
  public void SnmpGet()
  {
    PDU pdu = new PDU();
    pdu.setType(PDU.GET);
    // The PDU order is the insertion order of myVarbinds. The answer is matched back by position,
    // in this same order.
    for (String oid : myVarbinds.values())
      pdu.add(new VariableBinding(new OID(oid)));
    CommunityTarget<UdpAddress> target = new CommunityTarget<>(
        new UdpAddress(myNode.getWorkingAddress() + "/161"), new OctetString("public"));
    target.setVersion(SnmpConstants.version2c);
    // Seconds are turned into milliseconds: 5 gives 5000.
    target.setTimeout(myNode.getSnmpTimeOut() * 1000L);
    target.setRetries(myNode.getSnmpRetry());

    PDU answer = null;
    try
    {
      ResponseEvent<UdpAddress> event = session().get(pdu, target);
      // A null response means no answer within the timeout and retries.
      answer = event.getResponse();
    }
    catch (IOException ex)
    {
      // The answer stays null, so every varbind below is reported as timed out.
      myDebug.exception(ex);
    }
    List<SnmpResponseVarBind> varbinds = new ArrayList<>();
    int index = 0;
    for (Map.Entry<Integer, String> varbind : myVarbinds.entrySet())
    {
      if (answer == null)
        varbinds.add(new SnmpResponseVarBind(varbind.getKey(), varbind.getValue(), null, SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR));
      else if (answer.getErrorStatus() != PDU.noError || index >= answer.size() || answer.get(index).isException())
        varbinds.add(new SnmpResponseVarBind(varbind.getKey(), varbind.getValue(), null, SnmpResponseVarBind.NO_SUCH_NAME_ERROR));
      else
        varbinds.add(new SnmpResponseVarBind(varbind.getKey(), varbind.getValue(), answer.get(index).getVariable(), 0));
      // Advanced for every varbind, so each position stays aligned with the PDU.
      index++;
    }
    myResponse = new SnmpResponse(varbinds);
  }

  public SnmpResponse getResponseVarbinds()
  {
    return myResponse;
  }
}
