package com.hp.mx.core.protocol.snmp;

import com.hp.mx.core.nodemanager.MxNode;

/**
 * Single-value GETs through a request.
 */
public class SnmpHelperMethods
{
  public static String getStringValueFromMib(String oid, MxNode node, SnmpRequest req)
  {
    return getStringValueFromMib(oid, node, req, true);
  }

  /**
   * @param allowEmpty with false an empty value gives null too
   * @return the value of the OID, or null on error
   */
  public static String getStringValueFromMib(String oid, MxNode node, SnmpRequest req, boolean allowEmpty)
  {
    SnmpResponseVarBind vb = get(oid, req);
    // With allowEmpty false, both an error and an empty value give null.
    if (vb.isError() || (!allowEmpty && vb.getValue().isEmpty()))
      return null;
    return vb.getValue();
  }

  /**
   * @return the value of the OID, 0 on error
   */
  public static int getIntValueFromMib(String oid, MxNode node, SnmpRequest req)
  {
    SnmpResponseVarBind vb = get(oid, req);
    // Both an error and a real value of zero give 0.
    return vb.isError() ? 0 : vb.getIntValue();
  }

  private static SnmpResponseVarBind get(String oid, SnmpRequest req)
  {
    req.setAsn1Numbers(oid);
    req.SnmpGet();
    // A trailing "[n]" id is stripped, because varbinds are stored without it. For example,
    // "1.3.6.1.2.1.1.5.0[3]" is looked up as "1.3.6.1.2.1.1.5.0".
    return req.getResponseVarbinds().findResponse(oid.replaceAll("\\[\\d+\\]$", "").trim());
  }
}
