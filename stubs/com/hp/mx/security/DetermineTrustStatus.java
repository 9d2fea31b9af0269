/*
 * STAND-IN for the node trust service (a sign-in service, not rebuilt). It trusts no node.
 */
package com.hp.mx.security;

import com.hp.mx.core.nodemanager.MxNode;

public class DetermineTrustStatus
{
  /**
   * @return false: the node is not trusted
   */
  public static boolean makeTrustRequest(MxNode node)
  {
    return false;
  }
}
