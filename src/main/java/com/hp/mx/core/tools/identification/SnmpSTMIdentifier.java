package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.MgmtProtoType_t;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeSubTypeMapper;
import com.hp.mx.core.nodemanager.NodeTypeMapper;
import com.hp.mx.core.protocol.snmp.SnmpHelperMethods;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.identification.systypmgr.SNMPRule;
import com.hp.mx.core.tools.identification.systypmgr.STMPostProcIfc;
import com.hp.mx.core.tools.identification.systypmgr.STMUtil;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.simenum.MxEnum;
import org.snmp4j.smi.SMIConstants;

import java.util.List;
import java.util.ListIterator;

/**
 * The SnmpSTMIdentifier class implements the System Type Manager
 * for a node and sets the sysType of the node object.
 *
 */
public class SnmpSTMIdentifier extends BaseIdentifier {

    /**
     * Set only by the id constructor; the default constructor leaves it empty.
     */
    private String identifier = "";

    /**
     * Creates an identifier without an instance id.
     */
    public SnmpSTMIdentifier() {
        super();
    }   // default constructor

    /**
     * Creates an identifier with the given instance id.
     * @param id - Used to identify instances of this class.
     */
    public SnmpSTMIdentifier(String id) {
        super();
        identifier = id;
    }   // constructor

    /**
     * Performs the needed operations to identify the provided node using
     * the data contained in the MxNode Object (including ones added from
     * previous or this round of Identification activities).
     * @param deviceObject - MxNode Device Object for the target in question.
     * @param stateObject  - Container for all the identification data gathered
     *                       by type returned by all of the identification classes.
     */
    @Override
    public void identifyNode(MxNode deviceObject, DeviceIdentificationData stateObject) {

        dbgIdStr = "ID#" + myThreadIdentifier + " " + deviceObject.getNameString();
        String theSysOid = null;

        // Identification runs only when the setting is exactly "checked"; an absent setting counts
        // as enabled.
        String snmpEnabled = GlobalSettings.getProperty("snmp_check_state", "checked");
        if (!snmpEnabled.equals("checked")) {
            myDebug.finer("SNMP STM Device Identification skiped (SNMP DISABLED GLOBALLY) on " + dbgIdStr);
            this.appendCurTargetStatus("snmp.globaldisable");
            return;
        }
        // No address, just bail.
        String workingAddress = deviceObject.getWorkingAddress();
        if (workingAddress == null) {
            myDebug.finer("SNMP STM Device Identification skiped no address for " + dbgIdStr);
            this.appendCurTargetStatus("snmp.noaddress");
            return;
        }

        // Check for SNMP support, if not supported then bail
        if (deviceObject.getIsProtocolSupported(MgmtProtoType_t.SNMP_PROTO) == false) {
            debugLogger.fine("SNMP STM Device Identification skiped snmp not detected on " + dbgIdStr);
            this.appendCurTargetStatus("snmp.notsupported");
            return;
        }

        // get serial number form the device
        getGenericSerialNumber(deviceObject, stateObject);

        SnmpRequest snmpReq = new SnmpRequest(deviceObject);
        // The request is cleared before its first use so no earlier varbinds are sent with the
        // sysOID get.
        snmpReq.clearSnmpReqInfo();

        debugLogger.fine("Starting SNMP STM Device Identification on " + dbgIdStr);

        String productType = "Unmanaged";  // Default product type is Unmanaged
        String productSubType = null;
        String productModel = "";

        snmpReq.setAsn1Numbers("1.3.6.1.2.1.1.2.0[1]");     // Now lets check the System OID
        snmpReq.SnmpGet();                                   //  by doing an snmpGet
        SnmpResponse curResp = snmpReq.getResponseVarbinds();
        SnmpResponseVarBind vb = curResp.findById(1);

        // Without a readable sysOID no rule lookup is possible, so only the error status is
        // recorded.
        if (vb == null || vb.isError()) {  // Process the Response
            this.appendCurTargetStatus("snmp.stm.error");

            return;
        }


        theSysOid = vb.getOidValue();
        int confLevel = 0;
        SNMPRule rule = null;

        // Rule lookup failures are logged and treated the same as no matching rule.
        try {
            rule = this.findSysTypMgrRule(snmpReq, theSysOid);
        } catch (Exception ex) {
            rule = null;
            myDebug.error("STM exception; sysoid=" + theSysOid);
            myDebug.exception(ex);
        }

        // With no rule the product type always becomes "Unknown", since it is still "Unmanaged"
        // here; the entry is still added so OS information gathered earlier is kept.
        if (null == rule) {
            if (productType.equals("Unmanaged")) {
                productType = "Unknown";
            }
            productModel = UNKNOWN_SNMP_DEVICE;

            // adding add id state here so operating system information is
            // included.
            stateObject.addIdStateInfo(productType, productSubType,
                    productModel, confLevel);
            this.appendCurTargetStatus("snmp.stm.norule");
            return;
        }


        debugLogger.fine("Found a System Type Manager rule match!; productModel=" +
                         rule.getDevName() + " sys OID " + theSysOid);

        String stm_url = rule.getUrl();
        String stm_url_desc = rule.getUrl_desc();
        // A failure to store the rule URL is logged and does not stop identification.
        try {
            STMUtil.addUrl(deviceObject, stm_url, stm_url_desc);
        } catch (Exception e) {
            debugLogger.exception(e);
            debugLogger.error("could not add stm url");
        }

        // Only a sysOID rule of 3 sets OS data and gets confidence 50 or 100; any other value
        // gives confidence 25.
        if (3 == rule.getSysOIDRule()) {
            if (rule.getOverride_flag().equalsIgnoreCase("Y")) {
                confLevel = 100;
                debugLogger.fine("SNMP STM, conf level is absolute");
            } else {
                confLevel = 50;
            }
            // OS data from the rule is used only when no earlier identifier set an OS type, and
            // "HPUX" is shown as "HP-UX" in the name while the type keeps the rule's raw value.
            if (stateObject.getOSType() == null || stateObject.getOSType().length() == 0) {
                if (rule.getOSName() != null && rule.getOSName().equals("HPUX")) {
                    stateObject.setOSName("HP-UX");
                } else {
                    stateObject.setOSName(rule.getOSName());
                }
                stateObject.setOSType(rule.getOSName());
                stateObject.setOSVendor(rule.getOSVendor());
            }
        } else {
            confLevel = 25;
        }
        MxEnum curEnum = null;
        try {
            curEnum = NodeTypeMapper.getDefaultMapper().getByOrdinal(rule.getDevType());
            productType = curEnum.toString();
        } catch (Exception ex) {
            // A device type ordinal the mapper rejects falls back to "Unmanaged" instead of
            // aborting identification.
            productType = "Unmanaged";
            debugLogger.error("Bad product type from STM; sysoid=" + theSysOid);
            debugLogger.exception(ex);
        }

        try {
            curEnum = NodeSubTypeMapper.getDefaultMapper().getByOrdinal(rule.getDevSubType());
            productSubType = curEnum.toString();
        } catch (Exception ex) {
            // A bad subtype ordinal leaves the subtype null while type and model are still
            // recorded.
            productSubType = null;
            debugLogger.error("Bad sub type from STM; sysoid=" + theSysOid);
            debugLogger.exception(ex);
        }

        productModel = rule.getDevName();
        debugLogger.fine("SNMP STM has type {0} subtype {1} and model {2}",
                new Object[]{productType, productSubType, productModel});
        this.appendCurTargetStatus("snmp.stm.foundrule");
        stateObject.addIdStateInfo(productType, productSubType, productModel, confLevel);

        // Post-processing runs only after the identification data has been added, so the post
        // processor sees this rule's result; a blank class name means none.
        String postProcClassName = rule.getPostProcClassName().trim();
        if (postProcClassName.equals("")) {
            return;
        }
        try {
            Class postProcClass = Class.forName(postProcClassName);
            Object postProcInst = postProcClass.newInstance();
            // A class that does not implement STMPostProcIfc is skipped without logging.
            if (!(postProcInst instanceof STMPostProcIfc)) {
                return;
            }
            try {
                ((STMPostProcIfc) postProcInst).processNode(deviceObject, stateObject);
            } catch (MxException ex) {
                debugLogger.error("STM post proc failed");
                debugLogger.exception(ex);
            }
        } catch (Exception ex) {
            debugLogger.error("Bad STM postProcClassName; postProcClassName=" + postProcClassName);
            debugLogger.exception(ex);
        }
    }   // method public void identifyNode

   /**
     * Queries a series of MIB values for a serial number, unless one is already set.
     * @param deviceObject - MxNode Device Object for the target in question.
     * @param stateObject  - Container receiving the serial number.
     */
    private void getGenericSerialNumber(MxNode deviceObject, DeviceIdentificationData stateObject) {
        // An earlier identifier's serial number is never overwritten; an empty string counts as
        // not set.
        if (stateObject.getSerialNumber() != null && stateObject.getSerialNumber().length() > 0) {
            debugLogger.fine(" == >Serial number already set");
            return;
        }

        // Sources are tried in order and the first non-null value wins; only the last four also
        // record the value as an agent UUID.
        SnmpRequest snmpReq = new SnmpRequest(deviceObject);
        // no serial number defined in id data, start query snmp on the target
        String serNum = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.2.1.43.5.1.1.17.1[1]", deviceObject, snmpReq);

        // Use RFC prtGeneralSerialNumber.1
        if (serNum != null) {
            debugLogger.finest("Setting serial number from the mib value 1.3.6.1.2.1.43.5.1.1.17.1[1]= " + serNum);
            stateObject.setSerialNumber(serNum);
            return;
        }

        serNum = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.1588.2.1.1.1.1.10.0[1]", deviceObject, snmpReq);
        if (serNum != null) {
            debugLogger.finest("Setting serial number from the mib value 1.3.6.1.4.1.1588.2.1.1.1.1.10.0[1]= " + serNum);
            stateObject.setSerialNumber(serNum);
            return;
        }

        // check to see if there is an entity serial number
        serNum = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.2.1.47.1.1.1.1.11.1001", deviceObject, snmpReq, false);

        if (serNum != null) {
            debugLogger.finest("Setting serial number and agent UUID from the mib value 1.3.6.1.2.1.47.1.1.1.1.11.1001= " + serNum);
            stateObject.setSerialNumber(serNum);
            stateObject.addAgentUUIDToList(serNum);
            return;
        }

        serNum = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.89.53.14.1.5.1", deviceObject, snmpReq, false);

        if (serNum != null) {
            debugLogger.finest("Setting serial number  from the mib value 1.3.6.1.4.1.89.53.14.1.5.1= " + serNum);
            stateObject.setSerialNumber(serNum);
            stateObject.addAgentUUIDToList(serNum);
            return;
        }
        // Compaq agent serial number
        serNum = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.232.22.2.2.1.1.4.1", deviceObject, snmpReq, false);

        if (serNum != null) {
            debugLogger.finest("Setting serial number  from the mib value 1.3.6.1.4.1.232.22.2.2.1.1.4.1= " + serNum);
            stateObject.setSerialNumber(serNum);
            stateObject.addAgentUUIDToList(serNum);
            return;
        }
        serNum = SnmpHelperMethods.getStringValueFromMib("1.3.6.1.4.1.232.2.2.2.1.0", deviceObject, snmpReq, false);

        if (serNum != null) {
            debugLogger.finest("Setting serial number  from the mib value 1.3.6.1.4.1.232.2.2.2.1.0= " + serNum);
            stateObject.setSerialNumber(serNum);
            stateObject.addAgentUUIDToList(serNum);
            return;
        }
        debugLogger.finest("Did not get any serial number");

    }   // method getGenericSerialNumber

    /**
     * Finds the correct System Type Manager rule for this particular sysOID.
     *
     * Exact-match rules are tried first, then starts-with rules from the most
     * specific to the least specific OID prefix. Within each step the matching
     * rule with the lowest priority value wins; rules without an OID criterion
     * always match.
     * @param snmpReq - request used to query rule criteria on the device.
     * @param theSysOid - the sysObjectID of the device.
     * @return the best matching rule, or null if none matched.
     */
    private SNMPRule findSysTypMgrRule(SnmpRequest snmpReq, String theSysOid) {

        SNMPRule rule;
        // Priorities are compared with strict less-than against this start value, so a rule with
        // priority 9999 or higher can never be chosen.
        int    bestPriority = 9999;

        if (debugLogger.check(10)) {
            debugLogger.finer("Checking device Snmp STM ID table: OID = " + theSysOid);
        }
        SNMPRule theRule = null;
        List<SNMPRule> match_rules = SnmpDeviceIdentifyTable.getRulesForMatch(theSysOid);
        if (null != match_rules) {
            ListIterator<SNMPRule> match_li = match_rules.listIterator();
            while (match_li.hasNext()) {
                rule = match_li.next();
                int rulePriority = rule.getRulePriority();
                // A rule with an empty OID criterion matches without any SNMP query; it still has
                // to beat the current best priority.
                if (0 == rule.getOid().length()) {
                    if (rulePriority < bestPriority) {
                        theRule = rule;
                        bestPriority = rulePriority;
                    }
                    continue;
                }
                boolean sts = checkMibOidMatch(snmpReq, rule.getOid(), rule.getOidVal(),
                                rule.getDataType(), rule.getCompareRule());
                // On equal priority the first rule in list order is kept, because only a strictly
                // lower value replaces it.
                if (sts) {
                    if (rulePriority  < bestPriority) {
                        theRule = rule;
                        bestPriority = rulePriority;
                    }
                }
            }//while

            // The starts-with search runs only when no exact-match rule passed its criterion;
            // bestPriority is not reset, so a starts-with rule must also beat any priority seen
            // here, though none was chosen.
            if (null != theRule) {
                return theRule;
            }
        }
        // Appending "." means the first lastIndexOf pass yields the full sysOID, so prefixes are
        // tried from the whole OID down; for "1.3.6.1.4.1.11" it tries "1.3.6.1.4.1.11",
        // "1.3.6.1.4.1", ... "1.3", then "1". The loop ends once no dot remains.
        String sOID = theSysOid + ".";
        while (-1 != sOID.indexOf(".")) {
            sOID = sOID.substring(0, sOID.lastIndexOf("."));
            List<SNMPRule> startsWith_rules = SnmpDeviceIdentifyTable.getRulesForStartsWith(sOID);
            if (null == startsWith_rules) {
                continue;
            }
            ListIterator<SNMPRule> startsWith_li = startsWith_rules.listIterator();
            while (startsWith_li.hasNext()) {
                rule = startsWith_li.next();
                int rulePriority = rule.getRulePriority();
                if (0 == rule.getOid().length()) {
                    if (rulePriority < bestPriority) {
                        theRule = rule;
                        bestPriority = rulePriority;
                    }
                    continue;
                }
                boolean sts = checkMibOidMatch(snmpReq, rule.getOid(), rule.getOidVal(),
                                rule.getDataType(), rule.getCompareRule());
                if (sts) {
                    if (rulePriority  < bestPriority) {
                        theRule = rule;
                        bestPriority = rulePriority;
                    }
                }
            }//while

            // A match at a longer prefix returns at once, so a shorter prefix can never override
            // it even with a lower priority value.
            if (null != theRule) {
                return theRule;
            }
        }
        return (theRule);
    }   // method findSysTypMgrRule

    private boolean checkMibOidMatch(SnmpRequest snmpReq, String mibOID, String oidVal,
                    int oidDataType, int compareRule) {
        boolean match = false;

        // A "nice" hack to pick up variable indexed mibs that are not 0
        StringBuffer oidbuff = new StringBuffer(mibOID);
        oidbuff.append(".0[1],");
        oidbuff.append(mibOID);
        oidbuff.append("[2]");
        snmpReq.setAsn1Numbers(oidbuff.toString());
        snmpReq.SnmpGet();                                        //  by doing an snmpGet

        SnmpResponse curResp = snmpReq.getResponseVarbinds();

        SnmpResponseVarBind vb = curResp.findById(1);
        if (vb == null || vb.isError()) {   // Process the Response
            // Varbind 2 is used only if varbind 1 is missing or an error; if both fail the
            // criterion does not match.
            vb = curResp.findById(2);   // try second guess
            if (vb == null || vb.isError()) {   // Process the Response
                return false;
            }
        }
        String mibValue = "";

        // An OID or IP address is read as such; every other type is compared as its plain string
        // value.
        switch (vb.getIntType()) {
            case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                mibValue = vb.getOidValue();     // mibValue contains an OID
                break;
            case SMIConstants.SYNTAX_IPADDRESS:
                mibValue = vb.getIPAddrValue();  // mibValue contains an ip address
                break;
            default:
                mibValue = vb.getValue();       // mibValue contains a String or INTEGER
        }   /* endswitch */

        if (debugLogger.check(40)) {
            debugLogger.finest("SNMP ID " + dbgIdStr + " Returned value is " + mibValue);
        }
        // compare rules: 1 starts with, 2 contains, 3 equals, 4 ends with, 5 always matches
        if ((1 == compareRule) && (mibValue.startsWith(oidVal))) {
            match = true;
        } else if ((2 == compareRule) && (-1 != mibValue.indexOf(oidVal))) {
            match = true;
        } else if ((3 == compareRule) && (mibValue.equals(oidVal))) {
            match = true;
        } else if ((4 == compareRule) && (mibValue.endsWith(oidVal))) {
            match = true;
        } else if (5 == compareRule) {  // just declare a match
            match = true;
        }
        return match;
    }   // method checkMibOidMatch

    /**
     * Returns a UUID only when the rule serial number attribute is present, is not "none" in any
     * case or padding, and the device type contains "Switch"; otherwise null.
     */
    public String getUniqueIdentifierFromSystem(MxNode deviceObject, DeviceIdentificationData stateObject) {

        String devUUID = null;
        // Only switches get an agent UUID, taken from the STM rule serial number attribute.

        devUUID = stateObject.getIdAttribute("snmpstmrule.serialnum");
        // The value is returned untrimmed even though the "none" check trims it.
        if (( devUUID != null) && !devUUID.trim().toLowerCase().equals("none") && (deviceObject.getDeviceType().contains("Switch"))) {
            myDebug.fine(" set agent uuid for switches=" + devUUID);
            return devUUID;
        }
        return null;
    }

    private static DebugSubsystem debugLogger = new DebugSubsystem(SnmpSTMIdentifier.class);
    private static Object lockUrlObj = new Object();

    private final static String UNKNOWN_SNMP_DEVICE = "(Unknown SNMP Device)";
}   // class SnmpSTMIdentifier
