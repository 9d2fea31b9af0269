/*
 * Synchronous event bus: fireEvent hands the event to each registered listener in registration
 * order, on the caller's thread. One shared default engine serves the whole program.
 */
package com.hp.mx.core.automation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Delivers each fired event to every registered listener.
 */
public class InterconnectEngine
{
  private static final InterconnectEngine ourDefaultEngine = new InterconnectEngine();
  /**
   * Copy-on-write, so listeners can be added or removed from other threads while fireEvent
   * iterates; each loop walks a snapshot.
   */
  private final List<Consumer<AutomationEvent>> myListeners = new CopyOnWriteArrayList<>();

  public static InterconnectEngine getDefaultEngine()
  {
    return ourDefaultEngine;
  }

  public void addListener(Consumer<AutomationEvent> listener)
  {
    myListeners.add(listener);
  }

  public void removeListener(Consumer<AutomationEvent> listener)
  {
    myListeners.remove(listener);
  }

  public void fireEvent(AutomationEvent event)
  {
    // A listener that throws stops delivery to the listeners after it, and the exception reaches
    // the caller of fireEvent.
    for (Consumer<AutomationEvent> listener : myListeners)
      listener.accept(event);
  }
}
