package com.hp.mx.core.nodemanager;

/**
 * A named source of node status; NodeStatusSourceManager hands out one per name.
 */
public class DeviceStatusSource
{
  private final String myName;

  /**
   * Package-private, so only nodemanager code creates sources.
   */
  DeviceStatusSource(String name)
  {
    myName = name;
  }

  @Override
  public String toString()
  {
    // The source's name is its string form.
    return myName;
  }
}
