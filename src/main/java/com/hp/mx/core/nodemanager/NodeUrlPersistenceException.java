package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

/**
 * Node URLs could not be recorded.
 */
public class NodeUrlPersistenceException extends MxException
{
  public NodeUrlPersistenceException()
  {
    super();
  }

  public NodeUrlPersistenceException(String message)
  {
    super(message);
  }
}
