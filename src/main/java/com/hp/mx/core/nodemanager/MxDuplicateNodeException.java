package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

/**
 * Another node already holds the name or identity.
 */
public class MxDuplicateNodeException extends MxException
{
  public MxDuplicateNodeException()
  {
    super();
  }

  /**
   * Carries which name or identity is already taken.
   */
  public MxDuplicateNodeException(String message)
  {
    super(message);
  }
}
