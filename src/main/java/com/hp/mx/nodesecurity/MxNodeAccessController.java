package com.hp.mx.nodesecurity;

/**
 * Gives the credentials stored for nodes.
 */
public interface MxNodeAccessController
{
  /**
   * @param protocol "snmp" or "wbem"
   * @return the credential of the node for the protocol, or null
   */
  MxCredential getNodeCredential(String nodeName, String protocol);
}
