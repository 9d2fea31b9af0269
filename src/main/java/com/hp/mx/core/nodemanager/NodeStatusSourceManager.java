/*
 * Interns status sources: one process-wide instance keeps a name-to-source map, so every lookup of
 * a name yields the same object.
 */
package com.hp.mx.core.nodemanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one DeviceStatusSource per name.
 */
public class NodeStatusSourceManager
{
  private static final NodeStatusSourceManager ourDefaultManager = new NodeStatusSourceManager();
  private final Map<String, DeviceStatusSource> mySources = new HashMap<>();

  public static NodeStatusSourceManager getDefaultManager()
  {
    return ourDefaultManager;
  }

  public synchronized DeviceStatusSource getDeviceStatusSource(String name)
  {
    // The first request for a name builds the source from it; later ones reuse it, under the
    // instance lock.
    return mySources.computeIfAbsent(name, DeviceStatusSource::new);
  }
}
