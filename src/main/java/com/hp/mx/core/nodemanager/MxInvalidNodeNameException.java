package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

/**
 * A node name is missing or blank.
 */
public class MxInvalidNodeNameException extends MxException
{
  public MxInvalidNodeNameException()
  {
    super();
  }

  /**
   * Carries which name was rejected.
   */
  public MxInvalidNodeNameException(String message)
  {
    super(message);
  }
}
