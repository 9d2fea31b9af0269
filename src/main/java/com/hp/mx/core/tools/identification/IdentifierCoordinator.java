/*
 * Identifies one device. startIdentification may first send an SNMP probe to mark SNMP support,
 * then runs the plug-ins in order, each in its own thread of the given group, waiting for each to
 * finish before starting the next and timing each run. It then asks every plug-in for a unique
 * identifier, keeps the non-null ones, and copies the best product type, the subtypes and the OS
 * attributes from the shared DeviceIdentificationData onto the device. The device and the id data
 * must be set before startIdentification, because neither is checked for null.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.MgmtProtoType_t;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.discovery.DiscoveryEventData;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the identification plug-ins on a device for one identify thread, each in a thread of the
 * given thread group, then applies the best result to the device.
 */
public class IdentifierCoordinator
{
  private static DebugSubsystem myDebug = new DebugSubsystem(IdentifierCoordinator.class);
  /**
   * MIB-II sysObjectID.0. Only whether the get returns a non-error binding is used; the value
   * itself is never read.
   */
  private static final String SYS_OBJECT_ID = "1.3.6.1.2.1.1.2.0";

  private final String myThreadId;
  private final ThreadGroup myThreadGroup;
  private final BaseIdentifier[] myIdentifiers;
  /**
   * Elapsed milliseconds per plug-in, at the same index as myIdentifiers. Each run overwrites them
   * and getStatus reads them.
   */
  private final long[] myLastTimes;

  private MxNode myDevice;
  private MxNode mySourceNodeData;
  private boolean myDeviceResponding;
  private MxRunnableTask myTask;
  private DiscoveryEventData myDiscoveryRequestSource;
  private DeviceIdentificationData myIdData;
  private DeviceIdentifyThread myIdThread;
  private final List<String> myUniqueIdentifiers = new ArrayList<>();

  public IdentifierCoordinator(String threadId, ThreadGroup parentThreadGroup)
  {
    myThreadId = threadId;
    myThreadGroup = parentThreadGroup;
    // SNMP STM runs second: it keeps OS data and serial numbers set before it.
    myIdentifiers = new BaseIdentifier[] { new ProliantSnmpIdentifier(), new SnmpSTMIdentifier(threadId) };
    // Sized from the plug-in array, so the columns written by getStatusHdr and getStatus line up.
    myLastTimes = new long[myIdentifiers.length];
  }

  public void setDevice(MxNode node) { myDevice = node; }
  public void setSourceNodeData(MxNode node) { mySourceNodeData = node; }
  public void setDeviceResponding(boolean responding) { myDeviceResponding = responding; }
  public void setRunnableTaskObject(MxRunnableTask task) { myTask = task; }
  public void setDiscoveryRequestSource(DiscoveryEventData src) { myDiscoveryRequestSource = src; }
  public void setIdStateData(DeviceIdentificationData idData) { myIdData = idData; }
  public void setIdThread(DeviceIdentifyThread thread) { myIdThread = thread; }

  /**
   * @return the unique identifiers the plug-ins found in the last run
   */
  public List<String> getUniqueIdentifiers()
  {
    return myUniqueIdentifiers;
  }

  public void startIdentification()
  {
    // The probe runs only when the device responds and snmp_check_state is "checked" or unset.
    // Because it comes before the plug-ins, the SNMP flag is already set when they run.
    if (myDeviceResponding && GlobalSettings.getProperty("snmp_check_state", "checked").equals("checked"))
    {
      SnmpRequest probe = new SnmpRequest(myDevice);
      probe.setAsn1Numbers(SYS_OBJECT_ID + "[1]");
      probe.SnmpGet();
      SnmpResponseVarBind vb = probe.getResponseVarbinds().findById(1);
      // A null or error binding leaves the SNMP flag as it was; this code never sets it to false.
      if (vb != null && !vb.isError())
        myDevice.setIsProtocolSupported(MgmtProtoType_t.SNMP_PROTO, true);
    }

    for (int i = 0; i < myIdentifiers.length; i++)
    {
      BaseIdentifier identifier = myIdentifiers[i];
      identifier.setThreadIdentifier(myThreadId);
      identifier.setIdThread(myIdThread);
      long start = System.currentTimeMillis();
      // Each plug-in's thread is named after the plug-in class and the thread id. Joining right
      // after start makes the runs sequential, so the plug-ins share myIdData without overlapping.
      Thread runner = new Thread(myThreadGroup, () -> identifier.identifyNode(myDevice, myIdData),
          identifier.getClass().getSimpleName() + " " + myThreadId);
      runner.start();
      try
      {
        runner.join();
      }
      catch (InterruptedException ex)
      {
        // Sets the interrupt status again after catching, so the caller can still see the
        // interruption.
        Thread.currentThread().interrupt();
        myDebug.exception(ex);
      }
      // The time runs from before the thread is created until join returns, so it includes thread
      // start-up.
      myLastTimes[i] = System.currentTimeMillis() - start;
    }

    // Cleared on each run so only this run's identifiers remain, in plug-in order.
    myUniqueIdentifiers.clear();
    for (BaseIdentifier identifier : myIdentifiers)
    {
      // Called on the calling thread, after every plug-in thread has finished.
      String uniqueId = identifier.getUniqueIdentifierFromSystem(myDevice, myIdData);
      if (uniqueId != null)
        myUniqueIdentifiers.add(uniqueId);
    }
    applyToDevice();
  }

  private void applyToDevice()
  {
    // Works on a copy, so inserting the product subtype leaves the id data's list unchanged.
    List<String> subTypes = new ArrayList<>(myIdData.getSubTypes());
    if (myIdData.getProductType() != null)
    {
      myDevice.setDeviceType(myIdData.getProductType());
      // The best guess's subtype goes first. For example, subtype X with plug-in list [Y, X] gives
      // [X, Y, X], and the contains check below adds X only once.
      if (myIdData.getProductSubType() != null)
        subTypes.add(0, myIdData.getProductSubType());
      // The model is applied only together with a product type; a null model is skipped by
      // setAttribute.
      setAttribute("ProductModel", myIdData.getProductModel());
    }
    for (String subType : subTypes)
    {
      // Changes the device's own subtype list in place: existing entries are kept and duplicates
      // are skipped.
      if (!myDevice.getDeviceSubTypes().contains(subType))
        myDevice.getDeviceSubTypes().add(subType);
    }
    // OS attributes are applied even when no product type was found.
    setAttribute("OSName", myIdData.getOSName());
    setAttribute("OSType", myIdData.getOSType());
    setAttribute("OSVendor", myIdData.getOSVendor());
    setAttribute("OSVersion", myIdData.getOSVersion());
    setAttribute("OSDescription", myIdData.getOSDescription());
    myDebug.fine("Identified " + myDevice.getDebugString() + " as " + myDevice.getDeviceType() + " " + myDevice.getDeviceSubTypes());
  }

  private void setAttribute(String name, String value)
  {
    // A null value leaves any existing device attribute as it was, rather than clearing it.
    if (value != null)
      myDevice.setSWAttribute(name, value);
  }

  public void getStatusHdr(StringBuffer sb)
  {
    // One HTML cell per plug-in, in the same order as the times written by getStatus.
    for (BaseIdentifier identifier : myIdentifiers)
      sb.append("<td>").append(identifier.getClass().getSimpleName()).append("</td>");
  }

  public void getStatus(StringBuffer sb)
  {
    // Before the first run every time is 0.
    for (long time : myLastTimes)
      sb.append("<td>").append(time).append("</td>");
  }

  /**
   * Forgets the last run.
   */
  public void clear()
  {
    // myIdThread and myLastTimes are kept.
    myDevice = null;
    mySourceNodeData = null;
    myTask = null;
    myDiscoveryRequestSource = null;
    myIdData = null;
    myDeviceResponding = false;
    myUniqueIdentifiers.clear();
  }
}
