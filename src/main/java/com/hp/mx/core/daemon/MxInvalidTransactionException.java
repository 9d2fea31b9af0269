package com.hp.mx.core.daemon;

import com.hp.mx.exceptions.MxException;

/**
 * The transaction given to a store operation is not usable.
 */
public class MxInvalidTransactionException extends MxException
{
  public MxInvalidTransactionException()
  {
    super();
  }

  /**
   * Carries the reason the transaction cannot be used.
   */
  public MxInvalidTransactionException(String message)
  {
    super(message);
  }
}
