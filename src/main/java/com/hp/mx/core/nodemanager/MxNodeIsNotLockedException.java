package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

/**
 * The node was not locked for modification.
 */
public class MxNodeIsNotLockedException extends MxException
{
  public MxNodeIsNotLockedException()
  {
    super();
  }

  public MxNodeIsNotLockedException(String message)
  {
    super(message);
  }
}
