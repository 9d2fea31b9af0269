package com.hp.mx.nodesecurity;

import com.hp.mx.exceptions.MxException;

/**
 * The node security data could not be read.
 */
public class MxProtocolException extends MxException
{
  public MxProtocolException()
  {
    super();
  }

  /**
   * The factory puts the file name and the cause's text in the message.
   */
  public MxProtocolException(String message)
  {
    super(message);
  }
}
