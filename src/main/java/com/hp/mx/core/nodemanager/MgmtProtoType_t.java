package com.hp.mx.core.nodemanager;

/**
 * Management protocols a node can be reached by.
 */
public enum MgmtProtoType_t
{
  /**
   * Held in an EnumSet on MxNode, which iterates in this declaration order.
   */
  SNMP_PROTO, DMI_PROTO, HTTP_PROTO, WBEM_PROTO, SSH_PROTO
}
