package com.hp.mx.core.subjects.usermanager;

import com.hp.mx.exceptions.MxException;

/**
 * The user of the operation is not defined.
 */
public class MxUndefinedUserException extends MxException
{
  /**
   * No message. The String constructor carries the detail text.
   */
  public MxUndefinedUserException()
  {
    super();
  }

  public MxUndefinedUserException(String message)
  {
    super(message);
  }
}
