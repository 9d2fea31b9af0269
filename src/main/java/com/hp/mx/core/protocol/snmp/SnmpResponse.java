package com.hp.mx.core.protocol.snmp;

import java.util.List;

/**
 * The varbinds answered to an SNMP request.
 */
public class SnmpResponse
{
  private final List<SnmpResponseVarBind> myVarbinds;

  SnmpResponse(List<SnmpResponseVarBind> varbinds)
  {
    myVarbinds = varbinds;
  }

  /**
   * @return the varbind requested with the id, or null when none was
   */
  public SnmpResponseVarBind findById(int id)
  {
    // When ids repeat, the first varbind in request order wins.
    return myVarbinds.stream().filter(vb -> vb.getId() == id).findFirst().orElse(null);
  }

  /**
   * @return the varbind requested for the OID, or null when none was
   */
  public SnmpResponseVarBind findResponse(String oid)
  {
    // OIDs are compared as exact strings, without any "[n]" id. A duplicated OID gives its first
    // varbind.
    return myVarbinds.stream().filter(vb -> vb.getOid().equals(oid)).findFirst().orElse(null);
  }
}
