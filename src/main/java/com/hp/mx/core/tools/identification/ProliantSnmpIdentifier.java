/*
 * Identifies a network device over SNMP. It first checks a global setting, the node's address and
 * SNMP support, then reads a hex status array from the agent and uses one bit of it to pick a
 * desktop path or a server path. Each path queries further objects and records a product type,
 * model, subtypes, serial number and confidence weight in the shared DeviceIdentificationData.
 * Unless a path reports MgmtProc, the code then reads operating-system data. For devices that are
 * neither virtual nor clusters, it also fetches a GUID and adds its raw and normalized forms to
 * the state object's identifier lists. Most queries reuse one SnmpRequest (set the OID list, call
 * SnmpGet, read results by bracketed id); a few helpers build their own request and look results
 * up by OID.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.MgmtProtoType_t;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxOsNames_t;
import com.hp.mx.core.nodemanager.NodeSubTypeMapper;
import com.hp.mx.core.protocol.snmp.SnmpHelperMethods;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.utilities.UniqueIdentifierUtility;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugSubsystem;

/**
 * Relies on dbgIdStr, myThreadIdentifier, myDebug and appendCurTargetStatus from BaseIdentifier;
 * every status key this class appends begins with "snmp.".
 */
public class ProliantSnmpIdentifier extends BaseIdentifier
{
   /**
    * Default model each path starts with. When no later query replaces it, the server path records
    * it with weight 25 and the desktop path with weight 5.
    */
   public static final String UNKNOWN_CPQ_DEVICE = "Unknown HP SNMP Device";
   
   /**
    * Read together with SNMPSYSNAME_OID in getGuidFromSNMP; its trimmed value becomes the device
    * GUID.
    */
   private static String GUIDOID_STR = "1.3.6.1.4.1.232.11.2.10.3.0";
   /**
    * Standard MIB-II system name object; getGuidFromSNMP stores its value as device name slot 1.
    */
   private static String SNMPSYSNAME_OID = "1.3.6.1.2.1.1.5.0";
   /**
    * Both placeholder values are compared exactly, after trimming, in getGuidFromSNMP, and a match
    * yields no GUID.
    */
   private static String EMPTY_GUID_STR = "00000000000000000000000000000000";
   private static String EMPTY_GUID_STR2 = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
   
   /**
    * Same OID that the server path and getRibLoc request through setAsn1Numbers;
    * getIsRibBoardFromSnmp uses it with addSnmpGetVarbind and findResponse instead.
    */
   private static String RIBCARD_OIDSTR = "1.3.6.1.4.1.232.9.2.2.10.0";
   
   /**
    * Read by getIsIntegrityServerFromSnmp, where an integer above 1 selects the first subtype
    * literal in setBasicServerSubType.
    */
   private static String INTEGRITY_SERVER_ID = "1.3.6.1.4.1.232.11.2.15.1.0";
   
   /**
    * Matched ignoring case against the system description in getProductModelForEnclosure. It is
    * also checked with contains on the model, to decide whether an enclosure's serial number is
    * stored.
    */
   private final String ONBOARD_ADMINISTRATOR_STR = "Onboard Administrator";
   
   private static DebugSubsystem debugLogger = new DebugSubsystem(ProliantSnmpIdentifier.class);
   
   public final static String WindowsVer40        = "4.0";
   public final static String WindowsVer50        = "5.0";
   public final static String WindowsVer51        = "5.1";


   private UniqueIdentifierUtility m_uniqueIdentUtil = new UniqueIdentifierUtility();
   
   /**
    * Set true only in the desktop path when octet 3 gives product type 8. identifyNode resets it
    * at the start of each call, so a previous node's value does not carry over.
    */
   private boolean m_isASwitch = false;
   
   
   public void identifyNode(MxNode deviceObject, DeviceIdentificationData stateObject)
   {
      
      String mibStatusArray = null;
      
      // Log prefix for the current node. It is assigned before any early return because every
      // later log line in this class uses it.
      dbgIdStr = "ID#" + myThreadIdentifier + " " + deviceObject.getDeviceNameStandard();
      
      debugLogger.enter("ProliantSnmpIdentifier:identifyNode()");
      
      m_isASwitch = false;
      
      // One request object serves the first query, the chosen path and getProliantOsDataFromMibs.
      // Each step sets its own OID list before calling SnmpGet.
      SnmpRequest	snmpReq = new SnmpRequest(deviceObject);
      
      // The setting defaults to "checked" when absent. Any other value disables this identifier,
      // including a different letter case, since equals is case-sensitive.
      String snmpEnabled = GlobalSettings.getProperty("snmp_check_state","checked");
      
      if (   (snmpEnabled.equals("checked") ==false) )
      {
         debugLogger.fine("--->Proliant SNMP Device Identification skipped (SNMP DISABLED GLOBALLY) on " + dbgIdStr);
         appendCurTargetStatus("snmp.globaldisable");
         return;
      }
      
      
      
      if (deviceObject.getWorkingAddress() == null)
      {
         debugLogger.fine("--->ProLiant SNMP  Device Identification skiped no address for " + dbgIdStr);
         appendCurTargetStatus("snmp.noaddress");
         return;
         
      }
      
      
      /* if snmp is not supported, return */
      if (	deviceObject.getIsProtocolSupported(MgmtProtoType_t.SNMP_PROTO) == false)
      {
         debugLogger.fine("--->SNMP ProLiant Device Identification skiped snmp not detected on " + dbgIdStr);
         appendCurTargetStatus("snmp.notsupported");
         return;
      }
      
      debugLogger.fine("--->Starting ProLiant SNMP Device Identification on " + dbgIdStr);
      
      // check if it is a HP Proliant device
      snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.11.2.10.1.0[1]");              
      
      // The "[1]" suffix tags the object with id 1, which findById(1) then retrieves; the same
      // bracket pattern with ids 2, 3 and 4 is used elsewhere.
      snmpReq.SnmpGet();
      
      SnmpResponse curResp = snmpReq.getResponseVarbinds();
      
      SnmpResponseVarBind vb = curResp.findById(1);
      
      if (vb == null)
      {
         debugLogger.fine("--->SNMP ProLiant Device Identification: ProLiant not detected " + dbgIdStr);
         appendCurTargetStatus("snmp.notproliant");
         return;
      }
      
      // A present but failed or empty entry means no status array was reported. Only a timeout
      // additionally sets the state's timeout flag; every failure here adds snmp.notproliant.
      if ( vb.isError() || (vb.getValue() == null) || (vb.getValue().length() == 0) )
      {
         if (vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)
         {
            stateObject.setTimeOutOccurred(true);
         }
         
         debugLogger.fine("--->SNMP proliant Device Identification: Proliant not detected " + dbgIdStr);
         appendCurTargetStatus("snmp.notproliant");
         return;
         
      }
      
      // The state is marked with setIsCompaqAndHpDevice and the raw array is stored on the node
      // before any parsing, so both hold even if later queries fail.
      stateObject.setIsCompaqAndHpDevice(true);
      mibStatusArray = vb.getValue();

      if (debugLogger.check(10))
      {
         debugLogger.fine("--->the device " + dbgIdStr + " supports the Mib status array " + mibStatusArray);
      }
      
      deviceObject.setMibStatusArray(mibStatusArray);
      
      // The array holds two hex characters per octet, so characters 4 and 5 are read here. For
      // example, an array starting "00000105" yields "01" at this position.
      String octet2MibStatus = mibStatusArray.substring(4, 6); //Get the 2nd octet value of MibStatusArray
      
      debugLogger.finer("--->Value from OCtet 2 : " + octet2MibStatus);
      
      int octet2IntVal = 0;
      try {
      // Non-hex characters are logged and leave the value at 0, which sends the device down the
      // server path.
      octet2IntVal = Integer.parseInt(octet2MibStatus, 16); //Get the value
      }catch(NumberFormatException e)
      {debugLogger.error("--->SNMP DEV ID REQ error " + e);
      }
      
      // Dividing by 1 leaves the masked bit as 0 or 1. "05" parses to 5 and 5 & 1 = 1, selecting
      // the desktop path; "04" gives 0 and the server path.
      int isDesktop = (octet2IntVal & 0x01) / (0x01) ; // For Desktop flag
      
      boolean foundMp = false;
      
      // Each path returns true only when its final product type is MgmtProc. That result makes
      // this method skip both the OS query and the GUID step.
      if( isDesktop==1)
      {
         foundMp = proliantSnmpDesktopId(deviceObject, mibStatusArray, stateObject, snmpReq);
      }
      else
      {
         foundMp = proliantSnmpServerId(deviceObject, mibStatusArray, stateObject, snmpReq);
      }
      
      
      // get the OS data unless a management processor was found
      if( !foundMp )
      {
         // Runs for every result other than MgmtProc, filling OS name, type, vendor, version and
         // description from the agent through the shared request.
         getProliantOsDataFromMibs(deviceObject, stateObject, snmpReq);
      }


      if (foundMp == false)
      {
         // Virtual means one of three things: the state was already flagged, the node's current
         // type is MgmtProc, or a separate RIB-location query returns 2 or more. Virtual devices
         // get no GUID and fall through to the final log line.
         if ( isThisDeviceVirtual(deviceObject, stateObject)== false)
         {
            
            if (deviceObject.getDeviceType().equals("Cluster")) {
		/* we bypass this code is a root cluster is already discovered. If the discovered cluster is a node of already discovered root cluster,
		 * then this node cluster should not be once again identified
		 * (which would lead to once again getting its ID) and sending to duplicate removal.As the duplicate removal detects it to be a duplicate
		 * node and accordingly removes it.
		 *
		 */
               debugLogger.fine("Note, ProLiant SNMP ID, get unique ID has a cluster device won't get uuid ");
               return;
            }
            
            // getGuidFromSNMP sends its own request and also renames the node from its system
            // name. A null result leaves both identifier lists untouched.
            String cpqHoGUIDStr = getGuidFromSNMP(deviceObject);
            String normalizedGUIDStr = null;
            if (cpqHoGUIDStr != null)
            {
               stateObject.addAgentUUIDToList(cpqHoGUIDStr);
               
               // The raw value goes to the agent UUID list. The value normalized by
               // UniqueIdentifierUtility, called with both flags true, goes to the normalized
               // list.
               normalizedGUIDStr = UniqueIdentifierUtility.normalizeUniqueID(cpqHoGUIDStr, true, true);
               debugLogger.fine("  ----> cpqHoGUID str=" + cpqHoGUIDStr + ", after normalized=" + normalizedGUIDStr +
                       ", for dev=" + deviceObject.getDeviceNameStandard());
               stateObject.addNormUniqueIDENTToList(normalizedGUIDStr);
            }
            
            debugLogger.exit("ProliantSnmpIdentifier:identifyNode()");
            return;
         }
         
      }
      
      // Reached when a management processor was found or the device counted as virtual; a Cluster
      // node returns earlier without logging this line.
      myDebug.fine("  ----> found MP or cluster, don't set unique identifier for dev=" +
              deviceObject.getDeviceNameStandard());
      return;
      
   }
   
   /**
    * Starts from a fixed default model. It uses the system description only when sysObjectID
    * equals one specific value and the description equals ONBOARD_ADMINISTRATOR_STR ignoring case;
    * any missing or failed entry keeps the default.
    */
   private String getProductModelForEnclosure(SnmpRequest snmpReq) {
      String productModel = "Proliant BL e-Class Integrated Administrator";
      String sysObjectId;
      String sysDesc;
      String sysName;
      // Standard MIB-II sysDescr, sysObjectID and sysName are fetched in one get under ids 1, 2
      // and 3.
      snmpReq.setAsn1Numbers("1.3.6.1.2.1.1.1.0[1],1.3.6.1.2.1.1.2.0[2],1.3.6.1.2.1.1.5.0[3]");              
      snmpReq.SnmpGet();
      SnmpResponse curResp = snmpReq.getResponseVarbinds();
      sysObjectId = null;
      SnmpResponseVarBind vb = null;
      vb = curResp.findById(2);
      if ((vb != null) && (!vb.isError())) {
    	  // sysObjectID is read with getOidValue because its value is an object identifier rather
    	  // than a display string.
    	  sysObjectId = vb.getOidValue();
      }
      sysDesc = getSimpleStringVal(curResp, 1);     // get system description
      sysName = getSimpleStringVal(curResp, 3);     // get system name
      
      if (sysObjectId != null) {       
         debugLogger.fine("--->SysObjectID is " + sysObjectId);
         if (sysObjectId.equals("1.3.6.1.4.1.11.5.7.1.2"))
         {
            if (sysDesc != null) {
               debugLogger.fine("--->Sys Description  is " + sysDesc);
               if (sysDesc.equalsIgnoreCase(ONBOARD_ADMINISTRATOR_STR))
               {
                  productModel = sysDesc;
               }
            }
         }
      }
      // Callers compare this result against ONBOARD_ADMINISTRATOR_STR to choose subtypes and to
      // decide whether the enclosure serial number is stored.
      return productModel;
   }
   
   private void getProliantOsDataFromMibs(MxNode deviceObject, DeviceIdentificationData stateObject, SnmpRequest snmpReq)
   {
      snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.11.2.2.1.0[1],1.3.6.1.4.1.232.11.2.2.2.0[2],1.3.6.1.4.1.232.11.2.2.3.0[3],1.3.6.1.4.1.232.11.2.2.4.0[4]");
      
      snmpReq.SnmpGet();
      SnmpResponse curResp = snmpReq.getResponseVarbinds();

      // getSimpleStringVal returns null for missing, failed, binary or empty entries, so none of
      // the OS fields below are written in those cases.
      String osName = getSimpleStringVal(curResp, 1);   // get osName from snmp
      if (osName != null) {
         stateObject.setOSName(osName);
         // Matching is by substring on the lowercased name and the first branch that matches wins.
         // A name containing both "windows" and "linux" is typed WINNT. Names matching no branch
         // become the OS type verbatim.
         String osNameLc = osName.toLowerCase();
         
         // figure out the OS type
         if (osNameLc.indexOf("windows") != -1) {
            stateObject.setOSVendor("Microsoft");
            stateObject.setOSType("WINNT");
         }
         else if (osNameLc.indexOf("red") != -1) {
            // The bare substring "red" is enough for this branch, so any name containing those
            // letters is typed LINUX ahead of all later branches.
            stateObject.setOSVendor("RedHat");
            stateObject.setOSType("LINUX");
         }
         else if (osNameLc.indexOf("debian") != -1) {
            stateObject.setOSVendor("Debian");
            stateObject.setOSType("LINUX");
         }
         else if (osNameLc.indexOf("united") != -1) {
            stateObject.setOSVendor("United");
            stateObject.setOSType("LINUX");
         }
         else if (osNameLc.indexOf("linux") != -1) {
            stateObject.setOSType("LINUX");
         }
         else if (osNameLc.indexOf("novel") != -1) {
            stateObject.setOSVendor("Novell");
            stateObject.setOSType("NOVEL");
         }
         else if (osNameLc.indexOf("tru64") != -1) {
            stateObject.setOSVendor("HP");
            stateObject.setOSType("Tru64");
         }

         
            else if(osNameLc.indexOf("nsk") != -1)
            {
               // These branches take the OS type code from MxOsNames_t instead of a literal
               // string; the open-vms and unixware branches set no vendor.
               stateObject.setOSType(MxOsNames_t.HT_OS_NAME_STRING_NSK.getOsCode());
               stateObject.setOSVendor("HP");
            }

            else if(osNameLc.indexOf("open-vms") != -1)
            {
               stateObject.setOSType(MxOsNames_t.HT_OS_NAME_STRING_VMS.getOsCode());
            }

            else if(osNameLc.indexOf("linux") != -1)
            {
               stateObject.setOSType("LINUX");
            }
            else if(osNameLc.indexOf("netware") != -1)
            {
               stateObject.setOSVendor("Novell");
               stateObject.setOSType("NOVEL");
            }
            else if(osNameLc.indexOf("unixware") != -1)
            {
               stateObject.setOSType(MxOsNames_t.HT_OS_NAME_STRING_UNIX.getOsCode());
            }
            else if(osNameLc.indexOf("sco-unix") != -1)
            {
               stateObject.setOSVendor("SCO");
               stateObject.setOSType(MxOsNames_t.HT_OS_NAME_STRING_UNIX.getOsCode());
            }
            else if(osNameLc.indexOf("os-2") != -1)
            {
               stateObject.setOSVendor("IBM");
               stateObject.setOSType(MxOsNames_t.HT_OS_NAME_STRING_OS2.getOsCode());
            }
         else if (osNameLc.indexOf("compaq") != -1) {
            // For these two words the raw OS name itself becomes the OS type. "compaq" is tested
            // first, but a name containing both words gets the same values either way.
            stateObject.setOSVendor("HP");
            stateObject.setOSType(osName);
         }
         else if (osNameLc.indexOf("hp") != -1) {
            stateObject.setOSVendor("HP");
            stateObject.setOSType(osName);
         } else {
            stateObject.setOSType(osName);
         }
      }
      String osVers = getSimpleStringVal(curResp, 2);   // get OS version
      if (osVers != null) {
         // The version is trimmed, then the common spellings of versions 4 and 5 are folded to
         // "4.0" and "5.0". For example, " V5 " becomes "V5" and then "5.0", while "5.2" is stored
         // unchanged.
         osVers = osVers.trim();
         if (osVers.equals("4.00")) { osVers = "4.0";}
         else if (osVers.equals("V4.0")) { osVers = "4.0";}
         else if (osVers.equals("4.0")) { osVers = "4.0"; }
         else if (osVers.equals("V4")) { osVers = "4.0"; }
         else if (osVers.equals("4")) { osVers = "4.0"; }
         else if (osVers.equals("5.00")) { osVers = "5.0";}
         else if (osVers.equals("V5.0")) { osVers = "5.0";}
         else if (osVers.equals("5.0")) { osVers = "5.0";}
         else if (osVers.equals("V5")) { osVers = "5.0";}
         else if (osVers.equals("5")) { osVers = "5.0";}
         stateObject.setOSVersion(osVers);
      }
      // When the description is missing, empty or binary, the OS name (if any) is used as the
      // description instead.
      String osDesc = getSimpleStringVal(curResp, 3);     // get OS Description
      if (osDesc != null) {
         stateObject.setOSDescription(osDesc);
      }
      // if the description is still null then add the osName to the description
      else if (osName != null) {
         stateObject.setOSDescription(osName);
      }
   }
	
	/**
	 * Server path: reads the model string, then, unless the node is a cluster, checks for a RIB to
	 * choose between Server and MgmtProc. The result is recorded with weight 50 when the model
	 * string was read, otherwise 25. A timeout, or missing RIB location data, returns false before
	 * anything is recorded.
	 */
	private boolean proliantSnmpServerId(MxNode deviceObject, String mibStatusArray, DeviceIdentificationData stateObject, SnmpRequest snmpReq)
	{
      debugLogger.enter("proliantSnmpServerId()");
		String productType = "Server";
		String productModel = UNKNOWN_CPQ_DEVICE;
      String productSubType = null;
      boolean exactMatch = false;
		
		//Check if the device reports the RIB MIB
		boolean hasARib = checkMibStatusArrayForMib(mibStatusArray, 9);
		
      debugLogger.finer("SNMP ID "+ dbgIdStr + " Is a Compaq Device, Check for RIB " + hasARib);
				
		//Check if the device has the Model String MIB
		snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.2.2.4.2.0[1]");
		snmpReq.SnmpGet();
		SnmpResponse curResp = snmpReq.getResponseVarbinds();
		SnmpResponseVarBind vb = curResp.findById(1);
		
		// A missing entry or a no-such-name error only logs and keeps UNKNOWN_CPQ_DEVICE; a
		// timeout instead aborts this whole path.
		if (vb == null){
         debugLogger.warning("--->SNMP ID " + dbgIdStr + " no product name in response ");
      }
		else if (vb.isError()) {
			if (vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR){
				
				stateObject.setTimeOutOccurred(true);
            appendCurTargetStatus("snmp.noresponse");
				return false;
			}else if (vb.getIntValue() == SnmpResponseVarBind.NO_SUCH_NAME_ERROR){
            debugLogger.warning("--->Proliant SNMP ID " +  dbgIdStr +  " no product name ");
			}
		} else {
			// Only a non-empty value counts as an exact match. That later raises the weight from
			// 25 to 50 and lets the computed subtype be recorded.
			if ((vb.getValue() != null) && (vb.getValue().length() > 0)){
				productModel = vb.getValue();
            exactMatch = true;
         }
        }
		
		if (debugLogger.check(20)){
         debugLogger.finer("--->Proliant SNMP ID " +  dbgIdStr +  
                " Is a Proliant server, or any compaq server or mgmt proc, Device model name: " + productModel);
      }
		
		//Check if the device is MgmtProc
      String isThisACluster = deviceObject.getSWAttribute("isThisACluster");
      // Stays 0 when no RIB check runs. It is passed on to setBladeSubTypesForServers, where the
      // value 1 adds the p-class subtype.
      int ribLoc = 0;
      // A node counts as a cluster if its current type is Cluster or its isThisACluster software
      // attribute is exactly "yes". A cluster skips the RIB and server-subtype work and is
      // recorded as type Cluster.
      if ((!deviceObject.getDeviceType().equals("Cluster")) && ((isThisACluster == null) || 
              (! isThisACluster.equals("yes"))))
      {
		// hasARib comes from the status array's MIB id 9 slot; without it the device stays a
		// Server.
		if (hasARib)
		{
			snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.9.2.2.10.0[1]");
			snmpReq.SnmpGet();
			curResp = snmpReq.getResponseVarbinds();
			vb = curResp.findById(1);
			// A missing response entry counts as missing RIB location data.
			if (vb == null || vb.isError()){
				if (vb != null && vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR){
					stateObject.setTimeOutOccurred(true);
               appendCurTargetStatus("snmp.noresponse");
					return false;
				}else if (vb == null || vb.getIntValue() == SnmpResponseVarBind.NO_SUCH_NAME_ERROR){
               debugLogger.finer("--->Proliant SNMP ID " +  dbgIdStr +  " no RIB location data,  ");
					return false;
				}
				
			} 
			// Reached when the entry is present and is either not an error or an error other than
			// timeout or no-such-name.
			ribLoc = vb.getIntValue();
			// Values 2 and above mean a management processor. Values 0 and 1 keep the Server type,
			// and 1 is reused later for p-class blades.
			if (ribLoc > 1) {
				//RIB is present.. change the device type MgmtProc
				productType = "MgmtProc";
				// Fixed OS fields are written here because identifyNode skips its own OS query
				// whenever this method returns true.
				stateObject.setOSName(MxOsNames_t.HT_OS_NAME_STRING_MGMTPROC.toString());
				stateObject.setOSType(MxOsNames_t.HT_OS_NAME_STRING_MGMTPROC.toString());
				stateObject.setOSDescription("");
				stateObject.setOSVersion("");
				stateObject.setOSVendor("HP");
				
				// Location 4 marks an enclosure: it gets the enclosure subtype, and its model
				// comes from getProductModelForEnclosure.
				if(ribLoc == 4){
					productSubType = NodeSubTypeMapper.MP_PBE_IA_SUBTYPE.toString();
				   productModel = getProductModelForEnclosure(snmpReq);
               // adding serial number for Enclosure..
               String theCpqSiSysSerialNo = null;
				   theCpqSiSysSerialNo= SnmpHelperMethods.getStringValueFromMib
				   	("1.3.6.1.4.1.232.2.2.2.1.0[1]", deviceObject, snmpReq);
			      // Blank serial numbers are ignored. A model containing ONBOARD_ADMINISTRATOR_STR
			      // never stores a serial number, even when one is returned.
			      if((theCpqSiSysSerialNo != null)&&(theCpqSiSysSerialNo.trim().length()>0)){
                  if (productModel.contains(ONBOARD_ADMINISTRATOR_STR))
                     ; // sometimes for OAs, serial# returned is junk
                  else
				         stateObject.setSerialNumber(theCpqSiSysSerialNo);

				}
				}else{
				   //adding serial number for InsightLight Mgmt port...
               String theRibSerialNo = null;
				   // Locations 2, 3 and above 4 read the RIB's own serial number and model
				   // enumeration instead of the enclosure data.
				   theRibSerialNo = SnmpHelperMethods.getStringValueFromMib
				   		("1.3.6.1.4.1.232.9.2.2.15.0[1]", deviceObject, snmpReq);
			    if((theRibSerialNo != null)&&(theRibSerialNo.trim().length()>0))
			    	stateObject.setSerialNumber(theRibSerialNo);
				
				productModel = "";
				int modelEnum = SnmpHelperMethods.getIntValueFromMib
				("1.3.6.1.4.1.232.9.2.2.21.0[1]", deviceObject, snmpReq);
	                // Values 1 and 2 set a model with no subtype, 3 and 4 share one model and
	                // subtype, and 6 has its own. Value 5 and every unlisted value set the same
	                // model and ILO subtype.
	                switch(modelEnum){
	        			case 1:
	        				productModel = "Remote Insight";
						break;
					case 2:
	        				productModel = "Remote Insight";
						 break;
	        			 case 3:
	        				 productModel = "Remote Insight Lights-Out Edition";
	        				 productSubType = NodeSubTypeMapper.RILOE_SUBTYPE.toString();
						 break;
	        			case 4:
	        				productModel = "Remote Insight Lights-Out Edition";
	        				productSubType = NodeSubTypeMapper.RILOE_SUBTYPE.toString();
						 break;
	        			case 5:
	        				productModel = "Integrated Lights-Out";
	        				productSubType = NodeSubTypeMapper.ILO_SUBTYPE.toString();
						 break;
	        			case 6:
	        				productModel = "Remote Insight Lights-Out Edition II";
	        				productSubType = NodeSubTypeMapper.RILOE2_SUBTYPE.toString();
						 break;
	        			default:
	        				productModel = "Integrated Lights-Out";
	        				productSubType = NodeSubTypeMapper.ILO_SUBTYPE.toString();
						 break;
	                }
	              }
	 }
	}
      
      // Only a Server result, not MgmtProc, fetches the system serial number and computes a server
      // subtype.
      if (productType.equals("Server"))
      {
         productSubType = setBasicServerSubType(deviceObject, stateObject, snmpReq, productModel);
      }
		debugLogger.finer("--->Proliant SNMP ID " + dbgIdStr + " deviceType "  + productType + " rib " + ribLoc + " name " + productModel);
	}
		else
		   productType = "Cluster";
		
		debugLogger.fine("--->After Proliant server ID : " + dbgIdStr +  " type " + productType + " Model " + productModel);
		
		// The node's stored type decides this branch, not productType. A node already typed
		// Cluster is recorded with weight 50 whatever the model query returned.
		if (deviceObject.getDeviceType().equals("Cluster") == false)
		{
		   
		   // Without an exact model match, the computed subtype is dropped and the weight is 25.
		   if(exactMatch)
		      stateObject.addIdStateInfo(productType, productSubType, productModel, 50 );   
		   else
		      stateObject.addIdStateInfo(productType, null, productModel, 25 );   
		   appendCurTargetStatus("snmp.proliantsvsupport");  
         
			debugLogger.fine("--->Proliant SNMP ID DONE " + dbgIdStr + " Product Type set to >" + productType + "< Model=" + productModel);
         // set the subtypes for blade, eclass, and cclass for servers...        
         setBladeSubTypesForServers(stateObject,productModel,ribLoc);           
      }
		else
		{
			debugLogger.fine("--->Proliant SNMP ID DONE " + "" + dbgIdStr + " Product Type is currently cluster, will not change ");
			stateObject.addIdStateInfo(productType, null, productModel, 50 );
			appendCurTargetStatus("snmp.proliantsvsupport");
		}
		
		debugLogger.exit("proliantSnmpServerId()");
      // True only for MgmtProc; identifyNode then skips OS data and the GUID.
      if(productType.equals("MgmtProc")){
         return true;
      }
      else
         return false;
   }
   
		
   /**
    * Adds blade-related subtypes from the model string. Nothing is added unless the uppercased
    * model contains BL or SB. Otherwise the blade subtype is added unless the model names an
    * Integrated Administrator. Names ending in e also get e-class; all others are checked for
    * storage and for c-class or p-class from the token starting at BL or SB.
    */
   private void setBladeSubTypesForServers(DeviceIdentificationData stateObject, String productModel,int ribLoc)
   {
      // adding the subtypes.. based on model name etc..
      
      // "SB" is included as some products have SB in their names.
      boolean isABlade = productModel.toUpperCase().contains("BL") ||productModel.toUpperCase().contains("SB") ;
      
      if (isABlade == false){
         debugLogger.fine(" <" + "this is not a blade." + ">");
         return;
      }
      
      if(productModel.indexOf("Integrated Administrator") == -1){ // this is a real blade (not OA)
         // for some firmware the "BL" wasn't reported for model. 
         // add the blade subtype.... as it might be the only way to identify this device... 
         debugLogger.fine("--->Add Blade subtype" + NodeSubTypeMapper.BLADE_SUBTYPE.toString());	
         stateObject.addSubType(NodeSubTypeMapper.BLADE_SUBTYPE.toString());
      }
      // The e-class test looks only at the last character of the whole model, and it takes
      // precedence over the BL/SB token analysis below.
      if (productModel.endsWith("e"))
      {
         // e-class blade models end with an e
         debugLogger.fine("--->Add Proliant SNMP SUBTYPE SETTING:" + NodeSubTypeMapper.ECLASS_SUBTYPE.toString());	
         stateObject.addSubType(NodeSubTypeMapper.ECLASS_SUBTYPE.toString());
      }
      else
      {
         int BLIndex=0;
         
         // BL is checked before SB, so a model containing both is handled as BL only. Only the SB
         // branch adds the storage subtype.
         if(productModel.contains("BL"))	//check if the model has BL in it
         BLIndex = productModel.toUpperCase().indexOf("BL");
         else if(productModel.contains("SB") ){             
            BLIndex = productModel.toUpperCase().indexOf("SB");
            // this is the storage flag processing
            debugLogger.fine("--->Add Proliant SNMP SUBTYPE SETTING:" + NodeSubTypeMapper.STORAGE_SUBTYPE.toString());	
            stateObject.addSubType(NodeSubTypeMapper.STORAGE_SUBTYPE.toString());
         }else{
            // no BL or SB
            debugLogger.panic(" some logic is wrong; should have never gotten here ");
            return;
         }
 // some of the models don't have the c or p after the blPPp     
         int endBLIndex = productModel.indexOf(" ",BLIndex);
         // The token runs from BL or SB up to the next space. For "ABL12p Z", BLIndex is 1, the
         // space is at 6 and the token is "BL12p", which ends in p and gives p-class. With no
         // later space the token stays null, and only ribLoc 1 can add p-class.
         String subModel = null;
         if (endBLIndex != -1)
         {
            subModel = productModel.substring(BLIndex,endBLIndex);
            debugLogger.fine("--->Proliant SNMP SUBTYPE SETTING : SUBMODEL String = " + subModel);	
         }
         if ((subModel != null) && subModel.endsWith("c"))
         {
            debugLogger.fine("--->Add Proliant SNMP SUBTYPE SETTING:" + NodeSubTypeMapper.CCLASS_SUBTYPE.toString());	
            stateObject.addSubType(NodeSubTypeMapper.CCLASS_SUBTYPE.toString());
         }
         else if ( ((subModel != null) && subModel.endsWith("p") )|| (ribLoc == 1))
         {
            debugLogger.fine("--->Add Proliant SNMP SUBTYPE SETTING:" + NodeSubTypeMapper.PCLASS_SUBTYPE.toString());	
            stateObject.addSubType(NodeSubTypeMapper.PCLASS_SUBTYPE.toString());
         }
      }     
   }
   
   /**
    * Stores the system serial number, then picks a subtype. Models containing SB get the storage
    * subtype and return before any further query. Otherwise the first literal applies when the
    * separate probe reports it, the second when the model contains that word, and the default
    * literal in all other cases.
    */
   private String setBasicServerSubType(MxNode deviceObject, DeviceIdentificationData stateObject, SnmpRequest snmpReq, String productModel)
   {
      // need to get the serial number at this point.........
      String theCpqSiSysSerialNo = null;
      theCpqSiSysSerialNo= SnmpHelperMethods.getStringValueFromMib
      ("1.3.6.1.4.1.232.2.2.2.1.0[1]", deviceObject, snmpReq);
      // Unlike the enclosure and RIB paths, a blank but non-null serial number is still stored
      // here.
      if(theCpqSiSysSerialNo != null)
         stateObject.setSerialNumber(theCpqSiSysSerialNo);
      
      String productSubType;
      
      
      boolean isAStorage = productModel.toUpperCase().contains("SB");
      if (isAStorage) {
         productSubType = NodeSubTypeMapper.STORAGE_SUBTYPE.toString();
         return productSubType;
      }
      
      // getIsIntegrityServerFromSnmp sends its own request, so every non-storage server costs one
      // more round trip.
      if (getIsIntegrityServerFromSnmp(deviceObject))
      {
         // 	need to determine vendor for integrity servers...
      	productSubType = "HPIntegrity";
      } else if( productModel.contains("AlphaServer")) {
      	productSubType = "HPAlphaServer";
      } else {
      	// default type is HPProLiant
      	productSubType = "HPProLiant";
      	// The default subtype is kept even when the model lacks the expected name; that case is
      	// only logged.
      	if (productModel.contains("Proliant") == false)
      	{
      		// should set the vendor to compaq if predecessor exists...
      		debugLogger.fine("--->Is the subtype wrong ? for device: " + dbgIdStr + 
                      "Product Model String: " + productModel);
      	}
      }
      
      debugLogger.finer("--->Setting Server sub Type= " + productSubType);
      
      return productSubType;
      
   }
   
   /**
    * Returns -1 on timeout, missing object or missing response entry, otherwise the reported
    * location.
    */
   private int getRibLoc(DeviceIdentificationData stateObject, SnmpRequest snmpReq)
   {
      SnmpResponse curResp = null;
      SnmpResponseVarBind vb = null;
      
      // get the rib location...
     int ribLoc = 0;
	
		// Reads the same object as RIBCARD_OIDSTR through the shared request, under id 1.
		snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.9.2.2.10.0[1]");
		snmpReq.SnmpGet();
		curResp = snmpReq.getResponseVarbinds();
		vb = curResp.findById(1);
		if (vb == null || vb.isError()){
			if (vb != null && vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR){
				stateObject.setTimeOutOccurred(true);
            return -1;
         }
			else if (vb == null || vb.getIntValue() == SnmpResponseVarBind.NO_SUCH_NAME_ERROR){
            debugLogger.finer("Proliant SNMP ID " +  dbgIdStr +  " no RIB location data,  ");
            return -1;
         }
		} 
		ribLoc = vb.getIntValue();              
       return ribLoc;
   }
   
	/**
	 * Desktop path: checks the status array for form-factor (id 2) and RIB (id 9) support. A RIB
	 * location above 1 makes the device MgmtProc. Otherwise octet 3 gives the product type, the
	 * model string is read, and the form factor may change the type to Portable. The result is
	 * recorded with weight 50 on an exact match, else 5, and true is returned only for MgmtProc.
	 */
	private boolean proliantSnmpDesktopId(MxNode deviceObject, String mibStatusArray, DeviceIdentificationData stateObject, SnmpRequest snmpReq)
	{
		String productType = "Desktop";
		String productModel = UNKNOWN_CPQ_DEVICE;
		boolean exactMatch =false;
		
		//Check if the device reports the form factor and RIB MIBs
		boolean hasAFormFactor = checkMibStatusArrayForMib(mibStatusArray, 2);
		boolean hasARib = checkMibStatusArrayForMib(mibStatusArray, 9);
		
		debugLogger.fine("SNMP ID " +  dbgIdStr + " Is a Compaq Device, Check for FORM FACTOR " + hasAFormFactor);
		
		
		if (hasARib) {
		int ribLoc = getRibLoc(stateObject, snmpReq);

		debugLogger.fine("desktop Proliant ID, has rib loc is " + ribLoc);
		// A -1 location only adds a status key. Unlike the server path, identification continues
		// with the octet-based type.
		if(ribLoc == -1)
		{
			appendCurTargetStatus("snmp.noresponse");
		}
		else if (ribLoc > 1) {
				//RIB is present.. change the device type MgmtProc
				productType = "MgmtProc";
				stateObject.setOSName(MxOsNames_t.HT_OS_NAME_STRING_MGMTPROC.toString());
				stateObject.setOSType(MxOsNames_t.HT_OS_NAME_STRING_MGMTPROC.toString());
				stateObject.setOSDescription("");
				stateObject.setOSVersion("");
				stateObject.setOSVendor("HP");
				
				// For an enclosure at location 4, a model equal to ONBOARD_ADMINISTRATOR_STR gets
				// both its own subtype and the c-class subtype.
				if(ribLoc == 4)
				{
				productModel = getProductModelForEnclosure(snmpReq);			
				   if(productModel.equalsIgnoreCase(ONBOARD_ADMINISTRATOR_STR))
				   {
				   	stateObject.addSubType(NodeSubTypeMapper.ONBOARD_ADMINISTRATOR_SUBTYPE.toString());
				   	stateObject.addSubType(NodeSubTypeMapper.CCLASS_SUBTYPE.toString());
				   }
               // adding serial number for Enclosure..				   
				String theCpqSiSysSerialNo = null;
				theCpqSiSysSerialNo= SnmpHelperMethods.getStringValueFromMib
					("1.3.6.1.4.1.232.2.2.2.1.0[1]", deviceObject, snmpReq);
				if((theCpqSiSysSerialNo != null)&&(theCpqSiSysSerialNo.trim().length()>0))
				{
					if (productModel.contains(ONBOARD_ADMINISTRATOR_STR))
						; // serial number is not used for OAs
					else
						stateObject.setSerialNumber(theCpqSiSysSerialNo);
				}
				}
				else
				{
				   //adding serial number for InsightLight Mgmt port...
               String theRibSerialNo = null;
				   theRibSerialNo = SnmpHelperMethods.getStringValueFromMib
				   		("1.3.6.1.4.1.232.9.2.2.15.0[1]", deviceObject, snmpReq);
			    if((theRibSerialNo != null)&&(theRibSerialNo.trim().length()>0))
			    	stateObject.setSerialNumber(theRibSerialNo);
				   
				productModel = "";
				int modelEnum = SnmpHelperMethods.getIntValueFromMib
				("1.3.6.1.4.1.232.9.2.2.21.0[1]", deviceObject, snmpReq);
	            // Any RIB model enumeration counts as an exact match. These results get weight 50
	            // even though the model-string query is never made for them.
	            exactMatch = true;
	            // Same value-to-model mapping as the server path, but no subtypes are set here.
	            switch(modelEnum){
	        			case 1:
	        				productModel = "Remote Insight";
						break;
					case 2:
	        				productModel = "Remote Insight";
	        				break;
	        			 case 3:
	        				 productModel = "Remote Insight Lights-Out Edition";
	        				break;
	        			case 4:
	        				productModel = "Remote Insight Lights-Out Edition";
						break;
	        			case 5:
	        				productModel = "Integrated Lights-Out";
						break;
                     case 6:
                        productModel = "Remote Insight Lights-Out Edition II";
						break;
	        			default:
	        				productModel = "Integrated Lights-Out";
						 break;
	                }
	              }
	 		}
		}
		
		
      // Everything below runs only when the RIB check did not already make this a management
      // processor.
      if (productType.equals("MgmtProc") == false)
      {

      
		//Get the 3rd octet value of MibStatusArray
		String octetThreeVal = mibStatusArray.substring(6, 8); 
		debugLogger.finer("Value from Octet 3: " + octetThreeVal);
		
		// Characters 6 and 7 hold octet 3. Non-hex text leaves 0, which maps to Desktop.
		int octetThreeBitsValue = 0;
	try {
      //Get the value
		octetThreeBitsValue = Integer.parseInt(octetThreeVal, 16); 
	}catch(NumberFormatException e)
		{debugLogger.error("SNMP DEV ID REQ error " + e);
		}
		
		debugLogger.finer("Value from Octet 3: OctetThreeBitsValue " + octetThreeBitsValue);
		
		
		// Only the low five bits matter, giving 0 to 31. For example, "28" parses to 40, and 40 &
		// 0x1F = 8 selects Switch; values 19 to 31 fall to Unknown.
		int tempPrdType = (octetThreeBitsValue & 0x1F); /* the low 5 bits of octet 3 hold the product type */
		
		switch(tempPrdType) {
		case 0:
		case 2:
			productType = "Desktop";
			break;
		case 1:
			productType = "Server";
			break;
		case 3:
			productType = "Workstation";
			break;
		case 4:
			productType = "Portable";
			break;
		case 5:
			productType = "Router";
			break;
		case 6:
			productType = "Cluster";
			break;
		case 7:
			productType = "Printer";
			break;
		case 8:
			// This case also sets m_isASwitch and immediately reads the switch serial number with
			// a separate request.
			productType = "Switch";
			m_isASwitch = true;
			setSerialNumberForSwitches(deviceObject,stateObject);
			break;
		case 9:
			productType = "Hub";
			break;
		case 10:
			productType = "RAS";
			break;
		case 11:
			productType = "Unknown";
			break;
		// Type 12 yields MgmtProc from the octet alone. The method then returns true, so
		// identifyNode skips OS data and the GUID, although no management-processor OS fields were
		// set on this route.
		case 12:
			productType = "MgmtProc";
			break;
		case 13:
			productType = "Rack";
			break;
		case 14:
			productType = "Enclosure";
			break;
		case 15:
			productType = "KVM";
			break;
		case 16:
			productType = "UPS";
			break;
		case 17:
			productType = "PDU";
			break;
		case 18:
			productType = "Env";
			break;
		default:
			productType = "Unknown";
			break;
		}

		
		debugLogger.finer("Proliant ID, PRODUCT TYPE WITH New Octet info : " + dbgIdStr + " " + productType);
		
		

		//Check if the device has the Model String MIB
		snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.2.2.4.2.0[1]");
		// A missing entry or a no-such-name error leaves UNKNOWN_CPQ_DEVICE. A timeout returns
		// false before anything is recorded.
		snmpReq.SnmpGet();
		SnmpResponse curResp = snmpReq.getResponseVarbinds();
		SnmpResponseVarBind vb = curResp.findById(1);
		
		if (vb == null){
			debugLogger.warning("SNMP ID " +  dbgIdStr + " no product name in response ");
		} else if (vb.isError()) {
			if (vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR){
				
				stateObject.setTimeOutOccurred(true);
				return false;
			}else if (vb.getIntValue() == SnmpResponseVarBind.NO_SUCH_NAME_ERROR){
				debugLogger.warning("SNMP ID " +  dbgIdStr + " no product name ");
			}
		} else {
			if ((vb.getValue() != null) && (vb.getValue().length() > 0)){
				productModel =vb.getValue();
				exactMatch = true;
				// Non-server subtypes are derived only from a successfully read, non-empty model
				// string.
				setSubTypesForNonServers(stateObject, productModel);
			}
		}
		
		debugLogger.fine("SNMP ID " +  dbgIdStr + " Is a HP proliant (desktop flag)  Device model" + productModel);
		
		
		int FormFactorValue = 0;
		
		// Form factor 2 or 3 overrides any octet-derived type with Portable. Other values,
		// non-timeout errors and missing entries leave the type unchanged.
		if (hasAFormFactor){
			snmpReq.setAsn1Numbers("1.3.6.1.4.1.232.2.2.2.2.0[1]");
			snmpReq.SnmpGet();
			curResp = snmpReq.getResponseVarbinds();
			vb = curResp.findById(1);
			if (vb != null){
				if (vb.isError()) {
					if (vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR){
						stateObject.setTimeOutOccurred(true);
						return false;
					}
					else if (vb.getIntValue() == SnmpResponseVarBind.NO_SUCH_NAME_ERROR){
					}
				} else {
					FormFactorValue = vb.getIntValue();
					if (FormFactorValue == 2 || FormFactorValue == 3) {
						productType = "Portable";
					}
				}
			}
		}
		
		}

		debugLogger.fine("SNMP ID DONE " +  deviceObject.getDeviceName() + " Product Type set to " + " " + productType + " Model " + productModel);
		
		// Unlike the server path, the weight without an exact match is 5, and no subtype argument
		// is ever passed.
		if(exactMatch)
			stateObject.addIdStateInfo(productType, null, productModel, 50 );
		else 
			stateObject.addIdStateInfo(productType, null, productModel, 5 );
		appendCurTargetStatus("snmp.proliantdtsupport");
		
		if(productType.equals("MgmtProc")){
			return true;
		}
		else
			return false;
	}
	
	
	/**
	 * Checks the uppercased model for markers in a fixed order and applies only the first match.
	 * "X C-CLASS BLADE" hits C-CLASS and gets only c-class; "Y P BLADE" gets blade and p-class. A
	 * model with no marker adds nothing.
	 */
	private void setSubTypesForNonServers(DeviceIdentificationData stateObject, String productModel)
	{
		
		if (productModel.toUpperCase().indexOf("P BLADE") !=-1) {
			stateObject.addSubType(NodeSubTypeMapper.BLADE_SUBTYPE.toString());
			stateObject.addSubType(NodeSubTypeMapper.PCLASS_SUBTYPE.toString());
		}
		else if (productModel.toUpperCase().indexOf("C-CLASS") !=-1){
			stateObject.addSubType(NodeSubTypeMapper.CCLASS_SUBTYPE.toString());
		} else if (productModel.toUpperCase().indexOf("P-CLASS") !=-1){
			stateObject.addSubType(NodeSubTypeMapper.PCLASS_SUBTYPE.toString());
		} else if (productModel.toUpperCase().indexOf("C BLADE") !=-1){
			stateObject.addSubType(NodeSubTypeMapper.BLADE_SUBTYPE.toString());
			stateObject.addSubType(NodeSubTypeMapper.CCLASS_SUBTYPE.toString());
		}else if (productModel.toUpperCase().indexOf("VC-ENET") !=-1){
			stateObject.addSubType(NodeSubTypeMapper.CCLASS_SUBTYPE.toString());
		}
		
		
	}
	
	
	/**
	 * Returns the value at the given id only when the entry exists, is not an error, is not binary
	 * and is non-empty. Every other case yields null, so callers need to test only for null.
	 */
	private String getSimpleStringVal(SnmpResponse curResp, int pos){

     SnmpResponseVarBind vb = curResp.findById(pos);
     if (vb == null)
     {
      if (debugLogger.check(9)){
         debugLogger.warning("SNMP ID " + dbgIdStr  + " no simple string at " + pos);
      }
      
			return null;
	}
		if (vb.isError() ) {
         if (debugLogger.check(9)){
            debugLogger.warning("SNMP ID " + dbgIdStr  + " no simple string at " + pos);
         }
		} else {
			if (vb.isBinary() == true)
				return null;
			if ((vb.getValue() != null) && (vb.getValue().length() > 0))
				return vb.getValue();
		}
		return null;
	}
	
	
	/**
	 * Each MIB id owns eight hex characters starting at id*8, and the MIB counts as supported when
	 * that slice exists and is not "00000000". For id 9 the slice is characters 72 to 79, so a
	 * shorter array returns false; a null array or any exception also returns false.
	 */
	private boolean checkMibStatusArrayForMib(String cpqMibStatusArray, int cpqMibId)
	{
		boolean retVal = false;
		if(cpqMibStatusArray == null) 
		   return false;
		try {
			int desiredPos = cpqMibId*8;
			if ((cpqMibStatusArray.length() >= (desiredPos+8)))  {
				String mibStr = cpqMibStatusArray.substring(desiredPos,desiredPos+8);
				if( (mibStr.equals("00000000")) == false) {
					debugLogger.finer("Device = "+dbgIdStr + " supports MIB id " + cpqMibId 
                        + " mibStr " + mibStr);
					retVal = true;
				}
			}
		} catch (Exception ex) {
			debugLogger.error("Checking MibStatArray for MIB ID " + cpqMibId + " ex " + ex);
		}
		
		return retVal;
	}


		/**
		 * Not supported by this identifier.
		 * 
		 * @param deviceToResolve
		 * @param deviceIdData
		 * @return always null
		 */
	   public String getUniqueIdentifierFromSystem(MxNode deviceToResolve, DeviceIdentificationData deviceIdData)
	   {
	      return null;
	   }
	   
	   /**
	    * Virtual status is sticky: an already-virtual state returns true with no query. Otherwise
	    * the flag is set when the node's type is MgmtProc, or when a fresh RIB-location query
	    * returns 2 or more.
	    */
	   private boolean isThisDeviceVirtual(MxNode deviceToResolve, DeviceIdentificationData stateObject)
	   {
	      boolean isThisDeviceVirtual = false;
	      if (stateObject.getDeviceVirtual())
	      {
	         isThisDeviceVirtual = true;
	         return isThisDeviceVirtual;
	      }
	      
	      if (deviceToResolve.getDeviceType().equals("MgmtProc"))
	      {
	         stateObject.setDeviceVirtual(true);
	         isThisDeviceVirtual = true;
	         return isThisDeviceVirtual;
	      }
	      // Returns 0 when SNMP is unsupported, the entry is missing or an error, or an exception
	      // occurs, so all those cases count as not virtual.
	      int devRibLocation = getIsRibBoardFromSnmp(deviceToResolve);
	      if (devRibLocation >= 2)
	      {
	         debugLogger.fine("Discovery Resolver: This device is a RIB board " + 
	                 deviceToResolve.getWorkingAddress());
	         isThisDeviceVirtual = true;
	         stateObject.setDeviceVirtual(true);
	      }
	      
	      return isThisDeviceVirtual;
	   }
	   
	   private int getIsRibBoardFromSnmp(MxNode deviceToResolve)
	   {
	      SnmpRequest reqObj = new SnmpRequest(deviceToResolve);
	      int ribLocation = 0;		
	      
	      if (deviceToResolve.getIsProtocolSupported(MgmtProtoType_t.SNMP_PROTO))
	      {
	         try
	         {
	            // Request type 1 is passed as a bare number, and the result is found by OID with
	            // findResponse rather than by a bracketed id.
	            reqObj.setRequestType(1);
	            reqObj.addSnmpGetVarbind(RIBCARD_OIDSTR);
	            reqObj.SnmpGet();
	            SnmpResponse curResp = reqObj.getResponseVarbinds();
	            SnmpResponseVarBind vb = curResp.findResponse(RIBCARD_OIDSTR);
	            if (vb != null)
	            {
	               if (!vb.isError())
	                  ribLocation =  vb.getIntValue();
	            }
	         }
	         catch (Exception ex) {
	             debugLogger.error("Error on get rib card " + ex);
	          }   
	      }
	      return ribLocation;
	   }
		   
	   
	   private boolean getIsIntegrityServerFromSnmp(MxNode deviceToResolve)
	   {
	      SnmpRequest reqObj = new SnmpRequest(deviceToResolve);
	      boolean isIntegrity = false;		
	      
	      if (deviceToResolve.getIsProtocolSupported(MgmtProtoType_t.SNMP_PROTO))
	      {
	         try
	         {
	            reqObj.setRequestType(1);
	            reqObj.addSnmpGetVarbind(INTEGRITY_SERVER_ID);
	            reqObj.SnmpGet();
	            SnmpResponse curResp = reqObj.getResponseVarbinds();
	            SnmpResponseVarBind vb = curResp.findResponse(INTEGRITY_SERVER_ID);
	            if (vb != null)
	            {
	               if (!vb.isError())
	               {
	                  int val =vb.getIntValue();
	                  // Values 0 and 1, errors, missing entries and exceptions all mean not an
	                  // Integrity server.
	                  if (val >1)
	                     isIntegrity = true;
	               }	
	            }
	         }
	         catch (Exception ex) {
	             debugLogger.error("Error on get integrity test " + ex);
	          }   
	      }
	      return isIntegrity;
	   }
	   
	   

	        
	    /**
	     * Fetches system name and GUID in one request, storing the name as device name 1 whenever
	     * it reads without error. Returns null when SNMP is unsupported or the name query times
	     * out. It also returns null when the GUID entry is missing, failed, null, "ERROR" or a
	     * placeholder, or when any exception is thrown. Otherwise it returns the trimmed GUID.
	     */
	    private String getGuidFromSNMP(MxNode deviceToResolve) 
	    {
	    	
	      String theCpqGuid = null;
	      SnmpRequest reqObj = new SnmpRequest(deviceToResolve);	
	      if (deviceToResolve.getIsProtocolSupported(MgmtProtoType_t.SNMP_PROTO))
	      {
	         try
	         {
	            reqObj.setRequestType(1);
	            reqObj.addSnmpGetVarbind(SNMPSYSNAME_OID);
	            reqObj.addSnmpGetVarbind(GUIDOID_STR);
	            
	            reqObj.SnmpGet();
	            SnmpResponse curResp = reqObj.getResponseVarbinds();
	            SnmpResponseVarBind vb = curResp.findResponse(SNMPSYSNAME_OID);
	            if (vb != null)
	            {
	               if (!vb.isError())
	            	{
	               String devSnmpSysName = vb.getValue();
		       deviceToResolve.setDeviceName(1, devSnmpSysName);
	            	}
	               else
	               {
	                  // A timeout on the name entry returns null without examining the GUID entry;
	                  // other name errors continue on to it.
	                  if (vb.getErrorCode() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)
	                 	return null;
	               }
	                  
	            }
	        
	            vb = curResp.findResponse(GUIDOID_STR);
	            if (vb == null)
	               return null;
	            
	            if (vb.isError()) {
	               debugLogger.warning("Error Value from SNMP Get : " + vb.getErrorCode() + " for " + deviceToResolve.getWorkingAddress());
	               return null;
	            }
	            else
	            {
	               String temp = vb.getValue();
	               if (temp != null)
	            	   theCpqGuid = temp.trim();
	               debugLogger.fine("Value of proliant GUID : (" + theCpqGuid + ")");
	               if ( (theCpqGuid == null) || ( (theCpqGuid.compareTo("ERROR")) == 0))
	                  return null;
	               
	               // compareTo serves as exact, case-sensitive equality here, so only the two
	               // placeholder strings exactly as written are rejected.
	               if ((theCpqGuid.compareTo(EMPTY_GUID_STR) == 0) || 
		              (theCpqGuid.compareTo(EMPTY_GUID_STR2) == 0))
		             theCpqGuid = null;
	            }
	         }
	         catch (Exception e) {
	             debugLogger.error("getGUIDFromSNMP : " + e.getMessage());
	             return null;
	          }   
	      }
	      else
	    	  return null;
	      return theCpqGuid;
	    }
	    

      /**
       * Called from the desktop path for octet type 8, with its own request for one serial-number
       * object. A non-null value is stored as the serial number; errors and missing entries are
       * only logged.
       */
      private void setSerialNumberForSwitches(MxNode deviceToResolve,DeviceIdentificationData stateObject)
      {
      	debugLogger.enter("setSerialNumberForSwitch()");

      	String PROLIANT_SWITCH_SERIAL_NUMBER_STR="1.3.6.1.4.1.232.22.2.6.1.1.1.7.1.1.1"; 
      	
         String switchSerialNumber = null;
      	SnmpRequest reqObj = new SnmpRequest(deviceToResolve);
      	reqObj.setRequestType(1);
      	
      	
      	debugLogger.fine("--->MIB request object: "+PROLIANT_SWITCH_SERIAL_NUMBER_STR);
      	
         reqObj.addSnmpGetVarbind(PROLIANT_SWITCH_SERIAL_NUMBER_STR);
      	
      	reqObj.SnmpGet();
      	SnmpResponse curResp = reqObj.getResponseVarbinds();

      	SnmpResponseVarBind vb = curResp.findResponse(PROLIANT_SWITCH_SERIAL_NUMBER_STR);
      	if (vb != null){
      		if (!vb.isError()){
               switchSerialNumber = vb.getValue();
               
               if (switchSerialNumber != null){
                  debugLogger.fine("--->Got Proliant Switch Serial Number: "+switchSerialNumber);
                  stateObject.setSerialNumber(switchSerialNumber);
      			
      			debugLogger.fine("--->adding serial number to the agent UUID List");
                  // The same value also goes to the agent UUID list, the list that identifyNode
                  // fills with the GUID on other devices.
                  stateObject.addAgentUUIDToList(switchSerialNumber);
               } else {
                  debugLogger.fine("--->Proliant Switch Serial Number is null ");
                  debugLogger.fine("--->Cannot add serial number to the agent UUID List");
               }
      		} else {
      			if (vb.getErrorCode() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR){
      				debugLogger.fine("--->Proliant Switch Serial Number is not available error: timed out");
      			}
      		}
      	}
      	else
      		debugLogger.fine("--->Proliant Switch Serial Number is not available: no response..");
      	
      	debugLogger.exit("getSerialNumberForSwitch()");
      	return; 	
      }
}
