package com.hp.mx.core.subjects.usermanager;

import com.hp.mx.exceptions.MxException;

/**
 * The user of the operation is not valid.
 */
public class MxInvalidUserException extends MxException
{
  /**
   * No message. The String constructor carries the detail text.
   */
  public MxInvalidUserException()
  {
    super();
  }

  public MxInvalidUserException(String message)
  {
    super(message);
  }
}
