/*
 * Fixed device classifications for the node manager, each kept as an interface constant so a class
 * that implements the interface can use the names unqualified, as the subtype mapper does. Product
 * types 0 to 18 come as a number paired with a short string name. Later product types and most
 * subtypes come as a string only, and three subtypes also carry the numbers 1 to 3.
 */
package com.hp.mx.core.nodemanager;

/**
 * Holds nothing but constants. As interface fields they are all implicitly public, static and
 * final, so implementing the interface adds no behaviour, only names.
 */
public interface DeviceTypesIfc
{
  /**
   * Product type numbers run without gaps from 0 here to 18 at the end of this group, so the next
   * unused number is 19. Each numeric code sits directly above its string.
   */
  public static final int DEVICE_PRODUCTTYPE_UNMANAGED = 0;
  public static final String DEVICE_PRODUCTTYPE_UNMANAGED_STR = "Unmanaged";
  public static final int DEVICE_PRODUCTTYPE_SERVER = 1;
  public static final String DEVICE_PRODUCTTYPE_SERVER_STR = "Server";
  public static final int DEVICE_PRODUCTTYPE_DESKTOP = 2;
  public static final String DEVICE_PRODUCTTYPE_DESKTOP_STR = "Desktop";
  public static final int DEVICE_PRODUCTTYPE_WORKSTATION = 3;
  public static final String DEVICE_PRODUCTTYPE_WORKSTATION_STR = "Workstation";
  public static final int DEVICE_PRODUCTTYPE_PORTABLE = 4;
  public static final String DEVICE_PRODUCTTYPE_PORTABLE_STR = "Portable";
  public static final int DEVICE_PRODUCTTYPE_ROUTER = 5;
  public static final String DEVICE_PRODUCTTYPE_ROUTER_STR = "Router";
  public static final int DEVICE_PRODUCTTYPE_CLUSTER = 6;
  public static final String DEVICE_PRODUCTTYPE_CLUSTER_STR = "Cluster";
  public static final int DEVICE_PRODUCTTYPE_PRINTER = 7;
  public static final String DEVICE_PRODUCTTYPE_PRINTER_STR = "Printer";
  public static final int DEVICE_PRODUCTTYPE_SWITCH = 8;
  public static final String DEVICE_PRODUCTTYPE_SWITCH_STR = "Switch";
  /**
   * The string for the repeater code is "Hub", not the constant's own word, so code that matches
   * on the string must use "Hub".
   */
  public static final int DEVICE_PRODUCTTYPE_REPEATER = 9;
  public static final String DEVICE_PRODUCTTYPE_REPEATER_STR = "Hub";
  /**
   * The remote access device is likewise stored as the short form "RAS".
   */
  public static final int DEVICE_PRODUCTTYPE_REMOTEACCESSDEVICE = 10;
  public static final String DEVICE_PRODUCTTYPE_REMOTEACCESSDEVICE_STR = "RAS";
  /**
   * Unknown (11) is a separate code from Unmanaged (0); both are ordinary values in the same
   * numeric range.
   */
  public static final int DEVICE_PRODUCTTYPE_UNKNOWN = 11;
  public static final String DEVICE_PRODUCTTYPE_UNKNOWN_STR = "Unknown";
  
  public static final int DEVICE_PRODUCTTYPE_MGMT_PROC = 12;
  public static final String DEVICE_PRODUCTTYPE_MGMT_PROC_STR = "MgmtProc";
  public static final int DEVICE_PRODUCTTYPE_RACK = 13;
  public static final String DEVICE_PRODUCTTYPE_RACK_STR = "Rack";
  public static final int DEVICE_PRODUCTTYPE_ENCLOSURE = 14;
  public static final String DEVICE_PRODUCTTYPE_ENCLOSURE_STR = "Enclosure";
  public static final int DEVICE_PRODUCTTYPE_KVM_SWITCH = 15;
  public static final String DEVICE_PRODUCTTYPE_KVM_SWITCH_STR = "KVM";
  public static final int DEVICE_PRODUCTTYPE_UPS = 16;
  public static final String DEVICE_PRODUCTTYPE_UPS_STR = "UPS";
  public static final int DEVICE_PRODUCTTYPE_POWER_DIST_UNIT = 17;
  public static final String DEVICE_PRODUCTTYPE_POWER_DIST_UNIT_STR = "PDU";
  public static final int DEVICE_PRODUCTTYPE_ENV_MON = 18;
  public static final String DEVICE_PRODUCTTYPE_ENV_MON_STR = "Env";

  /**
   * From here on, product types have a string name only and no numeric code, so no number for them
   * can be taken from this interface.
   */
  public static final String DEVICE_PRODUCTTYPE_COMPLEX_STR = "Complex";
  public static final String DEVICE_PRODUCTTYPE_HANDHELD_STR = "Handheld";

  public static final String DEVICE_PRODUCTTYPE_PARTITION_STR = "Partition";
  public static final String DEVICE_PRODUCTTYPE_POWERSUPPLY_STR = "PowerSupply";
  public static final String DEVICE_PRODUCTTYPE_THINCLIENT_STR = "ThinClient";
  /**
   * The same text "Storage" also appears as a subtype string below, so only the constant used
   * tells which family is meant.
   */
  public static final String DEVICE_PRODUCTTYPE_STORAGE_STR = "Storage";
  public static final String DEVICE_PRODUCTTYPE_HBA_STR = "HBA";
  public static final String DEVICE_PRODUCTTYPE_TAPE_LIBRARY_STR = "TapeLibrary";
  public static final String DEVICE_PRODUCTTYPE_SRD_STR = "SRD";
  public static final String DEVICE_PRODUCTTYPE_RESPAR_STR = "RESPAR";
  public static final String DEVICE_PRODUCTTYPE_GENERIC_APPLICATION_STR = "Application";
  public static final String DEVICE_PRODUCTTYPE_VC_DOMAIN_STR = "VCDomain";
  public static final String DEVICE_PRODUCTTYPE_IO_EXPANSION_STR = "IOExpansion";

  /**
   * Subtype numbers start at 1, so 0 is not a subtype code. These three are the ones the mapper
   * registers with explicit numbers.
   */
  public static final int DEVICE_PRODUCTSUBTYPE_NONE=1;
  public static final String DEVICE_PRODUCTSUBTYPE_NONE_STR = "None";
  public static final int DEVICE_PRODUCTSUBTYPE_SERVERENCL=2;
  public static final String DEVICE_PRODUCTSUBTYPE_SERVERENCL_STR = "ServerEnc";
  public static final int DEVICE_PRODUCTSUBTYPE_POWERENCL=3;
  public static final String DEVICE_PRODUCTSUBTYPE_POWERENCL_STR = "PowerEnc";

  public static final String DEVICE_PRODUCTSUBTYPE_CL_HAA_STR = "HighAvailabilityArray";
  public static final String DEVICE_PRODUCTSUBTYPE_CL_HAC_STR = "HighAvailabilityCluster";
  public static final String DEVICE_PRODUCTSUBTYPE_CL_MSCS_STR = "MSCS";
  /**
   * These two cluster subtype strings contain spaces, unlike most names here, so they cannot be
   * treated as single tokens.
   */
  public static final String DEVICE_PRODUCTSUBTYPE_SERVICEGUARD_STR = "HP Serviceguard";
  public static final String DEVICE_PRODUCTSUBTYPE_CL_TRUCLUSTER_STR = "HP Tru-cluster";

  public static final String DEVICE_PRODUCTSUBTYPE_SMI_STR = "SMI";

  public static final String DEVICE_PRODUCTSUBTYPE_STORAGE_STR = "Storage";
  public static final String DEVICE_PRODUCTSUBTYPE_NPAR_STR = "nPar";
  public static final String DEVICE_PRODUCTSUBTYPE_VPAR_STR  = "vPar";
  public static final String DEVICE_PRODUCTSUBTYPE_STORAGE_ESSENTIALS_STR = "StorageEssentials"; 
}
