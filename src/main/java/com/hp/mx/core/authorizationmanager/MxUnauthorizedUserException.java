package com.hp.mx.core.authorizationmanager;

import com.hp.mx.exceptions.MxException;

/**
 * The user is not allowed to perform the operation.
 */
public class MxUnauthorizedUserException extends MxException
{
  /**
   * Used where no detail about the refused operation is given.
   */
  public MxUnauthorizedUserException()
  {
    super();
  }

  public MxUnauthorizedUserException(String message)
  {
    super(message);
  }
}
