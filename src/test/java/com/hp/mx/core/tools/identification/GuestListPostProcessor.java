package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.identification.systypmgr.STMPostProcIfc;

import java.util.ArrayList;

/**
 * Test post-processor named by a test STM rule: it reports one nPar of the host, then one virtual
 * guest of the host, at GUEST_ADDRESS.
 */
public class GuestListPostProcessor implements STMPostProcIfc
{
  /**
   * DiscoveryControllerTest starts a device on this address, so the queued guest can then be
   * identified.
   */
  public static final String GUEST_ADDRESS = "127.0.0.59";

  public void processNode(MxNode node, DeviceIdentificationData idData)
  {
    MxNode npar = new MxNode("npar-of-" + node.getWorkingAddress());
    npar.setUniqueIdentifier("NPAR-" + node.getWorkingAddress());
    // computeIfAbsent creates the list for the type on first use. The unique ids include the host
    // address, so nodes reported for different hosts stay apart.
    idData.getMultiListOfNodes().computeIfAbsent("npar", type -> new ArrayList<>()).add(npar);
    MxNode guest = new MxNode("guest-of-" + node.getWorkingAddress());
    guest.setUniqueIdentifier("GUEST-" + node.getWorkingAddress());
    guest.addIPAddress(GUEST_ADDRESS);
    idData.getMultiListOfNodes().computeIfAbsent("hpvmguest", type -> new ArrayList<>()).add(guest);
  }
}
