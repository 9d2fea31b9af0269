/*
 * Event that adds one data object of any type to the source and name held by AutomationEvent.
 */
package com.hp.mx.core.automation;

/**
 * An event that carries data.
 */
public class GenericEvent extends AutomationEvent
{
  private final Object myData;

  public GenericEvent(Object source, String name, Object data)
  {
    super(source, name);
    myData = data;
  }

  public Object getData()
  {
    return myData;
  }
}
