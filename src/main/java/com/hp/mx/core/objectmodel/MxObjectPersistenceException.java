/*
 * Offers a message-less and a message constructor, each passing straight to MxException.
 */
package com.hp.mx.core.objectmodel;

import com.hp.mx.exceptions.MxException;

/**
 * An object could not be persisted.
 */
public class MxObjectPersistenceException extends MxException
{
  public MxObjectPersistenceException()
  {
    super();
  }

  public MxObjectPersistenceException(String message)
  {
    super(message);
  }
}
