/*
 * Wraps a random UUID drawn when the object is built, so equality, hash and text all follow that
 * UUID.
 */
package com.hp.mx.core.objectmodel;

import java.io.Serializable;
import java.util.UUID;

/**
 * Identity of a managed object; compared by value.
 */
public class MxObjectID implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Drawn once per instance; serialization carries it, so a deserialized copy stays equal to its
   * source.
   */
  private final UUID myId = UUID.randomUUID();

  @Override
  public boolean equals(Object other)
  {
    return other instanceof MxObjectID && myId.equals(((MxObjectID) other).myId);
  }

  @Override
  public int hashCode()
  {
    return myId.hashCode();
  }

  @Override
  public String toString()
  {
    return myId.toString();
  }
}
