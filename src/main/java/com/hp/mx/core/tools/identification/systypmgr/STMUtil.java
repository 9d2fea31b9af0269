package com.hp.mx.core.tools.identification.systypmgr;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeUrlManager;

/**
 * Helpers of the System Type Manager.
 */
public class STMUtil
{
  /**
   * Records a non-blank URL of a rule for the node.
   */
  public static void addUrl(MxNode node, String url, String urlDescription)
  {
    // Skips null, empty and blank URLs; the URL is stored trimmed, the description as given.
    if (url != null && !url.trim().isEmpty())
      NodeUrlManager.getDefaultManager().addUrl(node.getKey(), url.trim(), urlDescription);
  }
}
