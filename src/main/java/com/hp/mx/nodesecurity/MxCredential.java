package com.hp.mx.nodesecurity;

/**
 * A credential stored for a node and protocol.
 */
public class MxCredential
{
  /**
   * Only the user name is kept.
   */
  private final String myUsername;

  public MxCredential(String username)
  {
    myUsername = username;
  }

  public String getUsername()
  {
    return myUsername;
  }
}
