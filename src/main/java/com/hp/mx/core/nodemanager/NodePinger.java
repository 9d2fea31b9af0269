package com.hp.mx.core.nodemanager;

import com.hp.mx.utilities.DebugSubsystem;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Checks whether the addresses of a node answer a ping.
 */
public class NodePinger
{
  /**
   * A non-negative result is always one of these three codes.
   */
  public static final int PING_RESPONDED = 0;
  public static final int PING_NO_RESP = 1;
  public static final int PING_IPRESP_CHANGE = 2;

  private static DebugSubsystem myDebug = new DebugSubsystem(NodePinger.class);

  /**
   * @return PING_RESPONDED when the working address answers; PING_IPRESP_CHANGE when another
   *         address answers, which then becomes the primary one; else PING_NO_RESP
   */
  public static int PingDetail(MxNode node)
  {
    String working = node.getWorkingAddress();
    if (working == null)
      return PING_NO_RESP;
    if (isReachable(node, working))
      return PING_RESPONDED;
    // The loop runs over a copy, so a change to the node's address list during it cannot disturb
    // the iteration.
    for (String address : new ArrayList<>(node.getIPAddressList()))
    {
      if (!address.equals(working) && isReachable(node, address))
      {
        // Only the first other address that answers is taken. Any later addresses are not pinged.
        node.setPrimaryIPAddress(address);
        return PING_IPRESP_CHANGE;
      }
    }
    return PING_NO_RESP;
  }

  /**
   * Drops the addresses that do not answer, but never the last one.
   */
  public static void verifyIPAddresses(MxNode node)
  {
    // The loop runs over a copy, because removeIPAddress changes the node's list while the loop
    // goes on.
    for (String address : new ArrayList<>(node.getIPAddressList()))
    {
      // The count is read again on every pass. With a, b and c all silent, a and b are removed and
      // c stays without being pinged.
      if (node.getIPAddressCount() > 1 && !isReachable(node, address))
        node.removeIPAddress(address);
    }
  }

  private static boolean isReachable(MxNode node, String address)
  {
    // The loop uses <=, so a retry count of 2 gives three tries and 0 gives one. The timeout is in
    // seconds: 5 gives 5000 ms.
    for (int attempt = 0; attempt <= node.getIcmpRetry(); attempt++)
    {
      try
      {
        if (InetAddress.getByName(address).isReachable(node.getIcmpTimeOut() * 1000))
          return true;
      }
      catch (IOException ex)
      {
        // An exception counts as a failed try, and the next try still runs.
        myDebug.fine("Ping of " + address + " failed: " + ex);
      }
    }
    return false;
  }
}
