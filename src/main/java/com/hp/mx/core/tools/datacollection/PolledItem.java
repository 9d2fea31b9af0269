package com.hp.mx.core.tools.datacollection;

/**
 * A value that data collection polls: its poll id, name and OID.
 */
public class PolledItem
{
  private final int myPollId;
  private final String myName;
  private final String myOid;

  /**
   * The OID is requested exactly as given, and its last arc becomes the instance index.
   */
  public PolledItem(int pollId, String name, String oid)
  {
    myPollId = pollId;
    myName = name;
    myOid = oid;
  }

  public int getPollId()
  {
    return myPollId;
  }

  public String getName()
  {
    return myName;
  }

  public String getOid()
  {
    return myOid;
  }
}
