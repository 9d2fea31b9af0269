/*
 * Thrown by node lookups when no undeleted node matches, and by store operations on nodes not
 * held.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.exceptions.MxException;

/**
 * No node matches the request.
 */
public class MxUndefinedNodeException extends MxException
{
  public MxUndefinedNodeException()
  {
    super();
  }

  public MxUndefinedNodeException(String message)
  {
    super(message);
  }
}
