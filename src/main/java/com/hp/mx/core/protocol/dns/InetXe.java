package com.hp.mx.core.protocol.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Address helpers that never consult DNS.
 */
public class InetXe
{
  /**
   * @return true for an IPv4 dotted quad or an IPv6 literal
   */
  public static boolean isValidIp(String address)
  {
    if (address == null || address.isEmpty())
      return false;
    // Any colon makes the string an IPv6 candidate. It then never reaches the dotted-quad check.
    if (address.indexOf(':') >= 0)
    {
      // a string of these characters with a colon is parsed as an IPv6 literal, never looked up
      if (!address.matches("[0-9A-Fa-f:][0-9A-Fa-f:.]*"))
        return false;
      try
      {
        InetAddress.getByName(address);
        return true;
      }
      catch (UnknownHostException ex)
      {
        return false;
      }
    }
    // The -1 keeps trailing empty parts, so "1.2.3." splits into four parts and fails on the empty
    // one.
    String[] parts = address.split("\\.", -1);
    if (parts.length != 4)
      return false;
    for (String part : parts)
    {
      // Leading zeros are accepted: "010" counts as 10.
      if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255)
        return false;
    }
    return true;
  }
}
