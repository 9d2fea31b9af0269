package com.hp.mx.core.protocol.snmp;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

/**
 * One answered varbind: a value, or an error code.
 */
public class SnmpResponseVarBind
{
  /** The agent did not answer in time. */
  public static final int REQUEST_TIMED_OUT_ERROR = -1;
  /** The agent has no such object, or answered with an error status. */
  public static final int NO_SUCH_NAME_ERROR = 2;

  private final int myId;
  private final String myOid;
  private final Variable myValue;
  private final int myErrorCode;

  SnmpResponseVarBind(int id, String oid, Variable value, int errorCode)
  {
    myId = id;
    myOid = oid;
    myValue = value;
    myErrorCode = errorCode;
  }

  int getId()
  {
    return myId;
  }

  String getOid()
  {
    return myOid;
  }

  public boolean isError()
  {
    return myErrorCode != 0;
  }

  public int getErrorCode()
  {
    return myErrorCode;
  }

  /**
   * @return true for an octet string that is not printable text
   */
  public boolean isBinary()
  {
    // Error varbinds hold no value, so they never count as binary.
    if (!(myValue instanceof OctetString))
      return false;
    for (byte b : ((OctetString) myValue).getValue())
    {
      // Java bytes are signed, so octets of 0x80 and above are negative here and count as binary.
      // Tab, CR and LF count as text.
      if ((b < 0x20 || b > 0x7e) && b != '\t' && b != '\r' && b != '\n')
        return true;
    }
    return false;
  }

  /**
   * @return printable octet strings as text, binary ones as two hex digits an octet, numbers in
   *         decimal, OIDs and addresses dotted; null for an error
   */
  public String getValue()
  {
    if (isError())
      return null;
    if (myValue instanceof OctetString)
    {
      byte[] bytes = ((OctetString) myValue).getValue();
      if (!isBinary())
        return new String(bytes);
      StringBuilder hex = new StringBuilder();
      for (byte b : bytes)
        hex.append(String.format("%02X", b));
      return hex.toString();
    }
    // Every other type uses the snmp4j text form, such as a decimal number or dotted OID or
    // address.
    return myValue.toString();
  }

  public String getOidValue()
  {
    return getValue();
  }

  public String getIPAddrValue()
  {
    return getValue();
  }

  /**
   * @return the number, the error code for an error, 0 for a value that is not a number
   */
  public int getIntValue()
  {
    if (isError())
      return myErrorCode;
    try
    {
      // snmp4j throws UnsupportedOperationException for types without an integer form.
      return myValue.toInt();
    }
    catch (UnsupportedOperationException ex)
    {
      return 0;
    }
  }

  /**
   * @return the BER type of the value (2 integer, 4 octet string, 6 OID, 64 IpAddress ...)
   */
  public int getIntType()
  {
    // Error varbinds hold no value and report SYNTAX_NULL.
    return myValue == null ? SMIConstants.SYNTAX_NULL : myValue.getSyntax();
  }
}
