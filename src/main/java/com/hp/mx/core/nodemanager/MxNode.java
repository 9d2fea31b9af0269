/*
 * Holds everything known about one managed node: identifiers, names, addresses, store state,
 * device type, protocols, attribute maps and network timeouts. Most members are plain accessors on
 * these fields; the logic lies in the ordered address list, whose first entry is the working
 * address, in the three state flags that setDeviceInDB and setDeviceDeleted keep consistent, in
 * clone, which copies every collection, and in mergeNodeData, which takes from another node only
 * what this one lacks. equals is not overridden, so two nodes are equal only when they are the
 * same object.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxObjectID;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A managed node: its identity, names, addresses, state, type and attributes. The node store hands
 * out its live objects, so equality stays identity.
 */
public class MxNode implements Cloneable
{
  /**
   * Each node starts with its own new object id; clone keeps the same reference in the copy.
   */
  private MxObjectID myObjectID = new MxObjectID();
  private String myGUID;
  private int myKey;
  private String myAgentUUID;
  private String myUniqueIdentifier;
  private String mySerialNumber;
  private String myProductId;

  private String myName;
  /**
   * Fixed at construction: setName and setDeviceName change myName but never this.
   */
  private final String myDiscoveredName;
  private String mySnmpSysName;
  /**
   * Empty rather than null until set, which is why the host-name lookups reject a blank name.
   */
  private String myHostName = "";
  /**
   * Index 0 is the working address; addIPAddress and setPrimaryIPAddress skip or move an address
   * already listed instead of adding it twice.
   */
  private ArrayList<String> myAddresses = new ArrayList<>();

  /**
   * Store state flags: pending, stored (in DB) and deleted; setDeviceInDB and setDeviceDeleted
   * clear the flags they exclude.
   */
  private boolean myPending;
  private boolean myInDB;
  private boolean myDeleted;
  /**
   * Zero means the node can be polled.
   */
  private int mySnoozeTime;

  private String myDeviceType = DeviceTypesIfc.DEVICE_PRODUCTTYPE_UNKNOWN_STR;
  private ArrayList<String> mySubTypes = new ArrayList<>();
  private Set<MgmtProtoType_t> myProtocols = EnumSet.noneOf(MgmtProtoType_t.class);
  private String myMibStatusArray;
  private HashMap<String, String> mySWAttributes = new HashMap<>();
  private HashMap<String, String> myClientAttributes = new HashMap<>();
  private HashMap<String, List<String>> myClientAttributeLists = new HashMap<>();

  /**
   * Zero means unset; MxNodeController fills zeros from its settings when it holds the node.
   */
  private int mySnmpTimeOut;
  private int mySnmpRetry;
  private int myIcmpTimeOut;
  private int myIcmpRetry;
  /**
   * A bit set; setDefaultsMask sets or clears bits, with each bit's meaning left to the caller.
   */
  private int myDefaultsMask;

  /**
   * @param name the name the node is discovered by; it is also the node's first name
   */
  public MxNode(String name)
  {
    myName = name;
    // The discovered name stays the constructor's argument even after the node is renamed.
    myDiscoveredName = name;
  }

  @Override
  public Object clone()
  {
    try
    {
      // super.clone copies the fields shallowly; the lines below give the copy its own
      // collections, so changes to one node's addresses or attributes do not show in the other.
      MxNode copy = (MxNode) super.clone();
      copy.myAddresses = new ArrayList<>(myAddresses);
      copy.mySubTypes = new ArrayList<>(mySubTypes);
      copy.myProtocols = EnumSet.copyOf(myProtocols);
      copy.mySWAttributes = new HashMap<>(mySWAttributes);
      copy.myClientAttributes = new HashMap<>(myClientAttributes);
      // Each list value is copied too, one level deeper than the other maps.
      copy.myClientAttributeLists = new HashMap<>();
      for (Map.Entry<String, List<String>> entry : myClientAttributeLists.entrySet())
        copy.myClientAttributeLists.put(entry.getKey(), new ArrayList<>(entry.getValue()));
      return copy;
    }
    catch (CloneNotSupportedException ex)
    {
      // Cannot happen since the class implements Cloneable, so it is rethrown unchecked.
      throw new IllegalStateException(ex);
    }
  }

  public MxObjectID getObjectID() { return myObjectID; }
  public void setObjectID(MxObjectID id) { myObjectID = id; }
  public String getGUID() { return myGUID; }
  public void setGUID(String guid) { myGUID = guid; }
  public int getKey() { return myKey; }
  public void setKey(int key) { myKey = key; }
  /**
   * Same value as getKey.
   */
  public int getDeviceKey() { return myKey; }
  public String getAgentUUID() { return myAgentUUID; }
  public void setAgentUUID(String uuid) { myAgentUUID = uuid; }
  public String getUniqueIdentifier() { return myUniqueIdentifier; }
  public void setUniqueIdentifier(String id) { myUniqueIdentifier = id; }
  public String getSerialNumber() { return mySerialNumber; }
  public void setSerialNumber(String serial) { mySerialNumber = serial; }
  public String getProductId() { return myProductId; }
  public void setProductId(String productId) { myProductId = productId; }

  public String getName() { return myName; }
  public void setName(String name) { myName = name; }
  /**
   * These name getters all return the same current name.
   */
  public String getNameString() { return myName; }
  public String getDeviceName() { return myName; }
  public String getDeviceNameStandard() { return myName; }
  public String getDiscoveredName() { return myDiscoveredName; }

  /**
   * @throws MxInvalidNodeNameException for a null or blank name
   */
  public void setDeviceName(String name) throws MxInvalidNodeNameException
  {
    // Unlike setName, this rejects null and blank names; a name of only whitespace counts as
    // blank.
    if (name == null || name.trim().isEmpty())
      throw new MxInvalidNodeNameException("A node name must not be blank");
    myName = name;
  }

  /**
   * @param nameType 1, the SNMP sysName
   */
  public String getDeviceName(int nameType) { return mySnmpSysName; }
  public void setDeviceName(int nameType, String name) { mySnmpSysName = name; }

  public String getHostName() { return myHostName; }
  public void setHostName(String hostName) { myHostName = hostName; }

  public String getDebugString()
  {
    // E.g. name srv, key 3 and no address give srv(3) null.
    return myName + "(" + myKey + ") " + getWorkingAddress();
  }

  /**
   * @return the first address of the list, or null without any
   */
  public String getWorkingAddress() { return myAddresses.isEmpty() ? null : myAddresses.get(0); }
  /**
   * The live list, not a copy: a caller that changes it changes the node.
   */
  public List<String> getIPAddressList() { return myAddresses; }
  public int getIPAddressCount() { return myAddresses.size(); }
  public String getIPAddress(int index) { return myAddresses.get(index); }

  public void addIPAddress(String address)
  {
    // Skips an address already listed.
    if (!myAddresses.contains(address))
      myAddresses.add(address);
  }

  public void removeIPAddress(String address) { myAddresses.remove(address); }

  public void setPrimaryIPAddress(String address)
  {
    // Removing first keeps the address from appearing twice: with [a, b, c], making c primary
    // gives [c, a, b], and a new d gives [d, a, b, c].
    myAddresses.remove(address);
    myAddresses.add(0, address);
  }

  public void setActiveIpAddress(String address, boolean flag) { setPrimaryIPAddress(address); }

  public boolean isDeviceDeleted() { return myDeleted; }
  /**
   * Deleting clears pending and stored, so a deleted node is in no other state.
   */
  public void setDeviceDeleted() { myDeleted = true; myPending = false; myInDB = false; }
  public boolean isDeviceInDB() { return myInDB; }
  public void setDeviceInDB() { myInDB = true; myPending = false; }
  public boolean isDevicePending() { return myPending; }
  public void setDevicePending() { myPending = true; }
  /**
   * Resets to no state at all: neither pending, stored nor deleted.
   */
  public void clearDeviceState() { myPending = false; myInDB = false; myDeleted = false; }

  public boolean canDeviceBePolled() { return mySnoozeTime == 0; }
  public int getActualSnoozeTime() { return mySnoozeTime; }
  public int getSnoozeTime() { return mySnoozeTime; }
  public void setSnoozeTime(int snoozeTime) { mySnoozeTime = snoozeTime; }

  public String getDeviceType() { return myDeviceType; }
  public void setDeviceType(String type) { myDeviceType = type; }
  public List<String> getDeviceSubTypes() { return mySubTypes; }
  public boolean getIsProtocolSupported(MgmtProtoType_t protocol) { return myProtocols.contains(protocol); }

  public void setIsProtocolSupported(MgmtProtoType_t protocol, boolean supported)
  {
    if (supported)
      myProtocols.add(protocol);
    else
      myProtocols.remove(protocol);
  }

  public void setMibStatusArray(String mibStatusArray) { myMibStatusArray = mibStatusArray; }

  public String getSWAttribute(String name) { return mySWAttributes.get(name); }
  public void setSWAttribute(String name, String value) { mySWAttributes.put(name, value); }
  public String getClientAttribute(String name) { return myClientAttributes.get(name); }
  public void setClientAttribute(String name, String value) { myClientAttributes.put(name, value); }
  public List<String> getClientAttributeList(String name) { return myClientAttributeLists.get(name); }
  public void setClientAttributeList(String name, List<String> values) { myClientAttributeLists.put(name, values); }

  public int getSnmpTimeOut() { return mySnmpTimeOut; }
  public void setSnmpTimeOut(int timeout) { mySnmpTimeOut = timeout; }
  public int getSnmpRetry() { return mySnmpRetry; }
  public void setSnmpRetry(int retries) { mySnmpRetry = retries; }
  public int getIcmpTimeOut() { return myIcmpTimeOut; }
  public void setIcmpTimeOut(int timeout) { myIcmpTimeOut = timeout; }
  public int getIcmpRetry() { return myIcmpRetry; }
  public void setIcmpRetry(int retries) { myIcmpRetry = retries; }

  /**
   * Sets (inUse) or clears the bits of the mask in the node's defaults mask.
   */
  public void setDefaultsMask(boolean inUse, int mask)
  {
    // E.g. mask 0b0101 with inUse true on 0b0010 gives 0b0111; with inUse false on 0b0111 it gives
    // 0b0010.
    myDefaultsMask = inUse ? myDefaultsMask | mask : myDefaultsMask & ~mask;
  }

  public int getDefaultsMask() { return myDefaultsMask; }

  /**
   * Takes what this node lacks from another node: empty identifiers, serial number and product
   * id, subtypes, protocols and attributes not set here, and the addresses when mergeIpAddresses.
   */
  public void mergeNodeData(MxNode fromNode, boolean mergeIpAddresses)
  {
    // Blank means null or whitespace only; a non-blank value here is never overwritten.
    if (isBlank(myAgentUUID))
      myAgentUUID = fromNode.myAgentUUID;
    if (isBlank(myUniqueIdentifier))
      myUniqueIdentifier = fromNode.myUniqueIdentifier;
    if (isBlank(mySerialNumber))
      mySerialNumber = fromNode.mySerialNumber;
    if (isBlank(myProductId))
      myProductId = fromNode.myProductId;
    // Subtypes keep this node's order, with new ones from the other node appended.
    for (String subType : fromNode.mySubTypes)
    {
      if (!mySubTypes.contains(subType))
        mySubTypes.add(subType);
    }
    // Protocols become the union of both nodes' sets.
    myProtocols.addAll(fromNode.myProtocols);
    // putIfAbsent keeps this node's value for any name both nodes have.
    fromNode.mySWAttributes.forEach(mySWAttributes::putIfAbsent);
    fromNode.myClientAttributes.forEach(myClientAttributes::putIfAbsent);
    // Each list is copied, so the two nodes do not share one.
    fromNode.myClientAttributeLists.forEach((name, values) -> myClientAttributeLists.putIfAbsent(name, new ArrayList<>(values)));
    if (mergeIpAddresses)
    {
      // Added through addIPAddress, so addresses already listed are skipped and this node's
      // working address stays first.
      for (String address : fromNode.myAddresses)
        addIPAddress(address);
    }
  }

  private static boolean isBlank(String value)
  {
    return value == null || value.trim().isEmpty();
  }

  @Override
  public String toString()
  {
    return getDebugString();
  }
}
