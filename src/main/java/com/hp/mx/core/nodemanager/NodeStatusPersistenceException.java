package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

/**
 * A node status could not be recorded.
 */
public class NodeStatusPersistenceException extends MxException
{
  /**
   * No message. The String constructor carries the detail text.
   */
  public NodeStatusPersistenceException()
  {
    super();
  }

  public NodeStatusPersistenceException(String message)
  {
    super(message);
  }
}
