package com.hp.mx.core.tools.datacollection;

/**
 * One collected value: the item, the index of the instance and the value.
 */
public class PolledDataResponse
{
  private final PolledItem myItem;
  private final String myIndex;
  private final String myValue;

  /**
   * The index is the last arc of the item's OID, and the value is the text from getValue.
   */
  public PolledDataResponse(PolledItem item, String index, String value)
  {
    myItem = item;
    myIndex = index;
    myValue = value;
  }

  public PolledItem getPolledItem()
  {
    return myItem;
  }

  public String getIndexString()
  {
    return myIndex;
  }

  public String getParsedResponseString()
  {
    return myValue;
  }
}
