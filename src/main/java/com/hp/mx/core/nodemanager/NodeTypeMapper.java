/*
 * Builds, on the first call to getDefaultMapper, one shared mapper that registers every known
 * product type under its key string with an English display name. Nineteen coded types also pass
 * their numeric code from DeviceTypesIfc; thirteen more pass only key and name. The constants come
 * from the implemented interface, and the table name comes from the overridden getDbTableName.
 * Later callers receive the same filled instance.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.utilities.simenum.MxDynamicPersistedMap;

import java.util.Locale;

/**
 * Singleton map of node product type keys to display names, persisted under the table named by
 * getDbTableName. The coded product types of DeviceTypesIfc keep their codes as ordinals.
 */
public class NodeTypeMapper extends MxDynamicPersistedMap implements DeviceTypesIfc
{
  /**
   * Null until the first getDefaultMapper call; it is read and written only inside that
   * synchronized method.
   */
  static private NodeTypeMapper ourDefaultMapper;

  /**
   * Synchronized on the class, so two first callers cannot both build and fill a mapper; every
   * later call only returns the existing one.
   */
  static public synchronized NodeTypeMapper getDefaultMapper()
  {
    if (ourDefaultMapper == null)
    {
      // The field is set before the entries are added, yet no other thread can reach it early,
      // because they must take the same lock to read it.
      ourDefaultMapper = new NodeTypeMapper();
      // Each coded entry passes the key string, its numeric code from DeviceTypesIfc and an
      // English display name.
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_UNMANAGED_STR, DEVICE_PRODUCTTYPE_UNMANAGED, "Unmanaged", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_SERVER_STR, DEVICE_PRODUCTTYPE_SERVER, "Server", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_DESKTOP_STR, DEVICE_PRODUCTTYPE_DESKTOP, "Desktop", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_WORKSTATION_STR, DEVICE_PRODUCTTYPE_WORKSTATION, "Workstation", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_PORTABLE_STR, DEVICE_PRODUCTTYPE_PORTABLE, "Portable", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_ROUTER_STR, DEVICE_PRODUCTTYPE_ROUTER, "Router", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_CLUSTER_STR, DEVICE_PRODUCTTYPE_CLUSTER, "Cluster", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_PRINTER_STR, DEVICE_PRODUCTTYPE_PRINTER, "Printer", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_SWITCH_STR, DEVICE_PRODUCTTYPE_SWITCH, "Switch", Locale.ENGLISH);
      // The repeater type carries the display name "Hub", so its key and its shown name differ.
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_REPEATER_STR, DEVICE_PRODUCTTYPE_REPEATER, "Hub", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_REMOTEACCESSDEVICE_STR, DEVICE_PRODUCTTYPE_REMOTEACCESSDEVICE, "Remote Access Device", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_UNKNOWN_STR, DEVICE_PRODUCTTYPE_UNKNOWN, "Unknown", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_MGMT_PROC_STR, DEVICE_PRODUCTTYPE_MGMT_PROC, "Management Processor", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_RACK_STR, DEVICE_PRODUCTTYPE_RACK, "Rack", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_ENCLOSURE_STR, DEVICE_PRODUCTTYPE_ENCLOSURE, "Enclosure", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_KVM_SWITCH_STR, DEVICE_PRODUCTTYPE_KVM_SWITCH, "KVM Switch", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_UPS_STR, DEVICE_PRODUCTTYPE_UPS, "UPS", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_POWER_DIST_UNIT_STR, DEVICE_PRODUCTTYPE_POWER_DIST_UNIT, "Power Distribution Unit", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_ENV_MON_STR, DEVICE_PRODUCTTYPE_ENV_MON, "Environmental Monitor", Locale.ENGLISH);

      // String-only types; the map assigns the value for these.
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_COMPLEX_STR, "Complex", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_HANDHELD_STR, "Handheld", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_PARTITION_STR, "Partition", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_POWERSUPPLY_STR, "Power Supply", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_THINCLIENT_STR, "Thin Client", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_STORAGE_STR, "Storage", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_HBA_STR, "Host Bus Adapter", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_TAPE_LIBRARY_STR, "Tape Library", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_SRD_STR, "SRD", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_RESPAR_STR, "Resource Partition", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_GENERIC_APPLICATION_STR, "Application", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_VC_DOMAIN_STR, "Virtual Connect Domain", Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTTYPE_IO_EXPANSION_STR, "I/O Expansion", Locale.ENGLISH);
    }
    // Every call after the first returns this same instance and adds no entries again.
    return ourDefaultMapper;
  }

  /**
   * Protected and empty: classes outside the package that are not subclasses must use
   * getDefaultMapper, and a mapper built directly holds none of the entries above.
   */
  protected NodeTypeMapper()
  {
  }

  /**
   * Table that holds the persisted product type entries for this map.
   */
  protected String getDbTableName()
  {
    // The same fixed name is returned for every instance, the shared one included.
    return "NodeTypesEnum";
  }
}
