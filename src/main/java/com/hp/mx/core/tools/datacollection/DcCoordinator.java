/*
 * Runs one SNMP collection: when SNMP collection is enabled and the device supports SNMP, it
 * gathers the poll items of every listed category, sends them in a single GET, and appends a
 * PolledDataResponse for each answered item to the caller's storage vector. Callers set the
 * device, flags, category ids and storage before run and read getMessageIDs afterwards; a timeout
 * adds a message id instead of responses.
 */
package com.hp.mx.core.tools.datacollection;

import com.hp.mx.core.nodemanager.MgmtProtoType_t;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Collects the poll items of the listed categories from a device into the user storage, as
 * PolledDataResponse objects. SNMP is the protocol collected here.
 */
public class DcCoordinator implements Runnable
{
  /** Message id reported when the device's SNMP agent does not answer. */
  public static final String SNMP_TIMEOUT_MSG = "dc.snmp.timeout";

  private static DebugSubsystem myDebug = new DebugSubsystem(DcCoordinator.class);

  private MxNode myDevice;
  private boolean myCollectSNMP;
  private boolean myCollectDMI;
  private boolean myCollectWBEM;
  private boolean myCollectHistorical;
  private boolean myTellReportingToRefresh;
  private boolean myUpdateCimTables;
  /**
   * Holds Integer class ids; run casts each element to Integer.
   */
  private Vector myCategoryIds = new Vector();
  private Vector myUserStorage = new Vector();
  private final List<String> myMessageIDs = new ArrayList<>();

  /**
   * The collect flags keep their values; only the device, lists and messages are reset.
   */
  public void clear()
  {
    myDevice = null;
    myCategoryIds = new Vector();
    myUserStorage = new Vector();
    myMessageIDs.clear();
  }

  public void setDevice(MxNode node) { myDevice = node; }
  public void setCollectSNMPDataState(boolean b) { myCollectSNMP = b; }
  public void setCollectDMIDataState(boolean b) { myCollectDMI = b; }
  public void setCollectWBEMDataState(boolean b) { myCollectWBEM = b; }
  public void setCollectHistoricalDataState(boolean b) { myCollectHistorical = b; }
  /** @param categoryIds Integer class ids of DCCategories */
  public void setCategoryList(Vector categoryIds) { myCategoryIds = categoryIds; }
  public void setUserStorage(Vector storage) { myUserStorage = storage; }
  public void setTellReportingToRefresh(boolean b) { myTellReportingToRefresh = b; }
  public void setUpdateCimTables(boolean b) { myUpdateCimTables = b; }

  /**
   * @return the ids of the messages of the last run, empty without any
   */
  public List<String> getMessageIDs()
  {
    // The live list; run only appends, so ids accumulate across runs until clear is called.
    return myMessageIDs;
  }

  @SuppressWarnings("unchecked")
  public void run()
  {
    // With SNMP collection on, a device must have been set, since its protocol support is checked
    // here.
    if (!myCollectSNMP || !myDevice.getIsProtocolSupported(MgmtProtoType_t.SNMP_PROTO))
      return;
    List<PolledItem> items = new ArrayList<>();
    // Each id must name a category loaded by DCCategories; items keep category order, then file
    // order.
    for (Object classId : myCategoryIds)
      items.addAll(DCCategories.findCategoryById((Integer) classId).getPollItems());
    SnmpRequest request = new SnmpRequest(myDevice);
    request.clearSnmpReqInfo();
    // The varbinds get ids 1, 2, 3 ... in item order.
    for (PolledItem item : items)
      request.addSnmpGetVarbind(item.getOid());
    request.SnmpGet();
    for (PolledItem item : items)
    {
      // Matches by OID, so two items with the same OID both get the first matching varbind.
      SnmpResponseVarBind vb = request.getResponseVarbinds().findResponse(item.getOid());
      if (vb.isError())
      {
        // A timeout marks every varbind, so the message is added once however many items failed.
        if (vb.getErrorCode() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR && !myMessageIDs.contains(SNMP_TIMEOUT_MSG))
          myMessageIDs.add(SNMP_TIMEOUT_MSG);
        // Other errors, such as a missing object, skip the item without any message.
        continue;
      }
      myDebug.finer("Collected " + item.getName() + " of " + myDevice.getDebugString() + ": " + vb.getValue());
      // The index is the text after the last dot of the OID; for 1.3.6.1.2.1.2.2.1.10.3 it is "3".
      myUserStorage.add(new PolledDataResponse(item, item.getOid().substring(item.getOid().lastIndexOf('.') + 1), vb.getValue()));
    }
  }
}
