package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

/**
 * The operation cannot be applied to the node.
 */
public class MxInvalidNodeOperationException extends MxException
{
  public MxInvalidNodeOperationException()
  {
    super();
  }

  /**
   * Carries why the operation was refused.
   */
  public MxInvalidNodeOperationException(String message)
  {
    super(message);
  }
}
