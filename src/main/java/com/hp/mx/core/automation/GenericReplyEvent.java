/*
 * Event answering an earlier one: it carries data and the request event, which DiscoveryController
 * compares by identity to find the reply to its own request.
 */
package com.hp.mx.core.automation;

/**
 * The reply to an event.
 */
public class GenericReplyEvent extends GenericEvent
{
  private final AutomationEvent myRequestEvent;

  public GenericReplyEvent(Object source, String name, AutomationEvent requestEvent, Object data)
  {
    super(source, name, data);
    myRequestEvent = requestEvent;
  }

  public AutomationEvent getRequestEvent()
  {
    return myRequestEvent;
  }
}
