package com.hp.mx.core.nodemanager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The URLs of each node (URL to description), by node key.
 */
public class NodeUrlManager
{
  private static final NodeUrlManager ourDefaultManager = new NodeUrlManager();
  /**
   * Insertion order is kept, so getUrls lists URLs in the order they were added. Adding a URL that
   * is already there replaces its description but keeps its place.
   */
  private final Map<Integer, Map<String, String>> myUrls = new LinkedHashMap<>();

  public static NodeUrlManager getDefaultManager()
  {
    return ourDefaultManager;
  }

  public synchronized void addUrl(int nodeKey, String url, String description)
  {
    myUrls.computeIfAbsent(nodeKey, key -> new LinkedHashMap<>()).put(url, description);
  }

  /**
   * @return the URLs of the node, each with its description after a blank
   */
  public synchronized List<String> getUrls(int nodeKey)
  {
    List<String> urls = new ArrayList<>();
    // An unknown node gives an empty list, not null. URL "u" with description "d" gives "u d".
    myUrls.getOrDefault(nodeKey, Map.of()).forEach((url, description) -> urls.add(url + " " + description));
    return urls;
  }

  /**
   * Moves the URLs of node A to node B.
   */
  public synchronized void mergeAllUrlsForNodeAtoNodeB(int fromNodeKey, int toNodeKey) throws NodeUrlPersistenceException
  {
    // Removed first, so node A holds no URLs afterwards. A URL that B already has takes A's
    // description and keeps B's position.
    Map<String, String> moved = myUrls.remove(fromNodeKey);
    if (moved != null)
      moved.forEach((url, description) -> addUrl(toNodeKey, url, description));
  }
}
