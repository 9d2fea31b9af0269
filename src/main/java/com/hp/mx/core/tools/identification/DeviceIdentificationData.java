/*
 * Collects what the identification plug-ins report for one device: product guesses with their
 * confidence, subtype, agent UUID and normalized-identifier lists kept free of duplicates, named
 * attributes, flags, OS fields and nodes grouped by type. The getters for the best guess call
 * best(), which rescans the whole list on every call, so a later addIdStateInfo can change their
 * answer. The lists and the node map are handed out live, so a caller that adds to them directly
 * bypasses the duplicate check.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.MxNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the identification plug-ins found for one device. Every product type guess is kept with
 * its confidence; the best is the one with the highest confidence, the first winning a tie.
 */
public class DeviceIdentificationData
{
  /**
   * One guess. Its fields are final, so a guess cannot change once it is recorded.
   */
  private static class IdStateInfo
  {
    final String productType;
    final String productSubType;
    final String productModel;
    final int confidence;

    IdStateInfo(String productType, String productSubType, String productModel, int confidence)
    {
      this.productType = productType;
      this.productSubType = productSubType;
      this.productModel = productModel;
      this.confidence = confidence;
    }
  }

  /**
   * Guesses are kept in the order they were added; best() depends on this order to settle ties.
   */
  private final List<IdStateInfo> myIdStateInfo = new ArrayList<>();
  private final List<String> mySubTypes = new ArrayList<>();
  private final List<String> myAgentUUIDs = new ArrayList<>();
  private final List<String> myNormUniqueIDENTs = new ArrayList<>();
  private final Map<String, String> myIdAttributes = new HashMap<>();
  /**
   * A LinkedHashMap keeps node types in the order they were first put, so iterating
   * getMultiListOfNodes follows that order. Nothing in this class fills the map; callers fill it
   * through the returned map.
   */
  private final LinkedHashMap<String, ArrayList<MxNode>> myMultiListOfNodes = new LinkedHashMap<>();

  private boolean myIsCompaqAndHpDevice;
  private boolean myDeviceVirtual;
  private boolean myTimeOutOccurred;
  private String mySerialNumber;
  private String myOSName;
  private String myOSType;
  private String myOSVendor;
  private String myOSVersion;
  private String myOSDescription;

  public void addIdStateInfo(String productType, String productSubType, String productModel, int confidence)
  {
    myIdStateInfo.add(new IdStateInfo(productType, productSubType, productModel, confidence));
  }

  private IdStateInfo best()
  {
    IdStateInfo best = null;
    for (IdStateInfo info : myIdStateInfo)
    {
      // The strict comparison keeps the earliest of equal guesses. For example, (A,50), (B,80),
      // (C,80) yields B. An empty list yields null, which the three getters turn into null.
      if (best == null || info.confidence > best.confidence)
        best = info;
    }
    return best;
  }

  /** @return the product type of the best guess, or null without any */
  public String getProductType() { return best() == null ? null : best().productType; }
  /** @return the product subtype of the best guess, or null */
  public String getProductSubType() { return best() == null ? null : best().productSubType; }
  /** @return the product model of the best guess, or null */
  public String getProductModel() { return best() == null ? null : best().productModel; }

  /**
   * The duplicate test uses equals through a linear scan. A null value is stored once, like any
   * other value.
   */
  private static void addOnce(List<String> list, String value)
  {
    if (!list.contains(value))
      list.add(value);
  }

  public void addSubType(String subType) { addOnce(mySubTypes, subType); }
  /**
   * Returns the live list. Adding through it skips the duplicate check that addSubType applies.
   */
  public List<String> getSubTypes() { return mySubTypes; }
  public List<String> getAgentUUIDList() { return myAgentUUIDs; }
  public void addAgentUUIDToList(String uuid) { addOnce(myAgentUUIDs, uuid); }
  public List<String> getNormUniqueIDENTList() { return myNormUniqueIDENTs; }
  public void addNormUniqueIDENTToList(String normUniqueId) { addOnce(myNormUniqueIDENTs, normUniqueId); }

  public String getIdAttribute(String name) { return myIdAttributes.get(name); }
  /**
   * A repeated name replaces the earlier value. Storing null makes getIdAttribute return null, the
   * same as a name never set.
   */
  public void setIdAttribute(String name, String value) { myIdAttributes.put(name, value); }

  public boolean getIsCompaqAndHpDevice() { return myIsCompaqAndHpDevice; }
  public void setIsCompaqAndHpDevice(boolean b) { myIsCompaqAndHpDevice = b; }
  public boolean getDeviceVirtual() { return myDeviceVirtual; }
  public void setDeviceVirtual(boolean b) { myDeviceVirtual = b; }
  public void setTimeOutOccurred(boolean b) { myTimeOutOccurred = b; }

  public String getSerialNumber() { return mySerialNumber; }
  public void setSerialNumber(String serial) { mySerialNumber = serial; }
  public String getOSName() { return myOSName; }
  public void setOSName(String osName) { myOSName = osName; }
  public String getOSType() { return myOSType; }
  public void setOSType(String osType) { myOSType = osType; }
  public String getOSVendor() { return myOSVendor; }
  public void setOSVendor(String osVendor) { myOSVendor = osVendor; }
  public String getOSVersion() { return myOSVersion; }
  public void setOSVersion(String osVersion) { myOSVersion = osVersion; }
  public String getOSDescription() { return myOSDescription; }
  public void setOSDescription(String osDescription) { myOSDescription = osDescription; }

  /**
   * @return the live map of node type to the nodes of that type found during identification
   */
  public Map<String, ArrayList<MxNode>> getMultiListOfNodes() { return myMultiListOfNodes; }
  /**
   * Returns null, not an empty list, for a type that was never put.
   */
  public ArrayList<MxNode> getListOfNodesByType(String nodeType) { return myMultiListOfNodes.get(nodeType); }
}
