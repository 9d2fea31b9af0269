package com.hp.mx.exceptions;

/**
 * Base of the checked exceptions raised by the management server's services.
 */
public class MxException extends Exception
{
  /**
   * Without a message, getMessage returns null.
   */
  public MxException()
  {
    super();
  }

  public MxException(String message)
  {
    super(message);
  }
}
