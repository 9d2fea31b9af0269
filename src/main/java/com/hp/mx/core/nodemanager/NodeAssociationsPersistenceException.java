/*
 * Checked MxException that NodeAssociationsManager.startDeviceAssociations declares for when
 * recording a device's associated nodes fails.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

/**
 * Device associations could not be recorded.
 */
public class NodeAssociationsPersistenceException extends MxException
{
  public NodeAssociationsPersistenceException()
  {
    super();
  }

  public NodeAssociationsPersistenceException(String message)
  {
    super(message);
  }
}
