package com.hp.mx.core.automation;

/**
 * An event fired through the InterconnectEngine.
 */
public class AutomationEvent
{
  private final Object mySource;
  private final String myName;

  /**
   * Fixed at construction; replies find their request by identity, not by name.
   */
  public AutomationEvent(Object source, String name)
  {
    mySource = source;
    myName = name;
  }
}
