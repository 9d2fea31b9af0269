/*
 * STAND-IN for the SNMP devices that discovery identifies (servers, management processors,
 * switches). Devices are not rebuilt: this is a small SNMP v2c agent, community "public", that
 * answers GET from a device file of "OID TYPE VALUE" lines (TYPE: STRING, HEX, INTEGER, OID,
 * IPADDRESS). It binds to <address>:161 and takes loopback addresses only.
 */
package devicesim;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Reads the device file once into a map from OID to value, then answers each incoming GET from
 * that map.
 */
public class SnmpDeviceStandIn implements CommandResponder, Closeable
{
  private final Map<OID, Variable> myValues = new HashMap<>();
  private final Snmp mySnmp;

  /**
   * Starts answering on address:161 from the device file.
   */
  public SnmpDeviceStandIn(String address, Path deviceFile) throws IOException
  {
    InetAddress inet = InetAddress.getByName(address);
    if (!inet.isLoopbackAddress())
      throw new IllegalArgumentException("The device stand-in binds loopback addresses only: " + address);
    for (String line : Files.readAllLines(deviceFile))
    {
      String[] field = line.trim().split("\\s+", 3);
      if (field[0].isEmpty() || field[0].startsWith("#"))
        continue;
      String value = field.length > 2 ? field[2] : "";
      switch (field[1])
      {
        case "STRING": myValues.put(new OID(field[0]), new OctetString(value)); break;
        case "HEX": myValues.put(new OID(field[0]), OctetString.fromHexStringPairs(value)); break;
        case "INTEGER": myValues.put(new OID(field[0]), new Integer32(Integer.parseInt(value))); break;
        case "OID": myValues.put(new OID(field[0]), new OID(value)); break;
        case "IPADDRESS": myValues.put(new OID(field[0]), new IpAddress(value)); break;
        default: throw new IllegalArgumentException("Unknown type in " + deviceFile + ": " + line);
      }
    }
    mySnmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(inet, 161)));
    mySnmp.addCommandResponder(this);
    mySnmp.listen();
  }

  @Override
  public <A extends Address> void processPdu(CommandResponderEvent<A> event)
  {
    PDU request = event.getPDU();
    // Only GET is answered; GETNEXT, GETBULK and SET requests get no reply at all, unlike an SNMP
    // v2c agent, which answers them, so a manager walking a table here waits until it times out.
    if (request == null || request.getType() != PDU.GET || !"public".equals(new String(event.getSecurityName())))
      return;
    PDU response = new PDU();
    response.setType(PDU.RESPONSE);
    response.setRequestID(request.getRequestID());
    for (VariableBinding vb : request.getVariableBindings())
      response.add(new VariableBinding(vb.getOid(), myValues.getOrDefault(vb.getOid(), Null.noSuchObject)));
    try
    {
      event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
          event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
          event.getStateReference(), new StatusInformation());
    }
    catch (MessageException ex)
    {
      System.err.println("Device stand-in could not answer: " + ex);
    }
    event.setProcessed(true);
  }

  @Override
  public void close() throws IOException
  {
    mySnmp.close();
  }

  /**
   * Arguments: pairs of loopback address and device file; answers until stopped.
   */
  public static void main(String[] args) throws Exception
  {
    for (int i = 0; i + 1 < args.length; i += 2)
    {
      new SnmpDeviceStandIn(args[i], Paths.get(args[i + 1]));
      System.out.println("Device stand-in " + args[i + 1] + " answering on " + args[i] + ":161");
    }
    Thread.currentThread().join();
  }
}
