package com.hp.mx.core.nodemanager;

/**
 * Status values a status source reports for a node.
 */
public enum DeviceStatusType
{
  NORMAL, SW_SWITCH
}
