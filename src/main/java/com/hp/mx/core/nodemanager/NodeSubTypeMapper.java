/*
 * Builds and holds one process-wide map from node subtype keys to English display text, using the
 * persisted map base class under a fixed table name. The first call to getDefaultMapper creates
 * the instance and seeds it with three numbered subtypes and a run of model keys. Each static
 * field then calls getDefaultMapper and adds one more key, keeping the returned MxEnum so other
 * code can refer to it by name. The first field initializer triggers the seeding, so the seeded
 * entries are added before any field entry. Several keys are added twice, once in the seeding and
 * once by a field.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.utilities.simenum.MxDynamicPersistedMap;
import com.hp.mx.utilities.simenum.MxEnum;

import java.util.Locale;

/**
 * The interface holds only constants, so implementing it just lets the subtype string names below
 * be used without qualification.
 */
public class NodeSubTypeMapper extends MxDynamicPersistedMap implements DeviceTypesIfc
{
  // SINGLETON
  static private NodeSubTypeMapper ourDefaultMapper;
  /**
   * The method is synchronized on the class, so concurrent first callers create only one instance,
   * and the seeding runs inside the lock. The instance field has no initializer and is declared
   * above the MxEnum fields, so the instance built while those fields initialize is kept. Moving
   * the declaration below them with an explicit null initializer would reset it after they ran.
   */
  static public synchronized NodeSubTypeMapper getDefaultMapper()
  {
    if (ourDefaultMapper == null)
    {
      ourDefaultMapper = new NodeSubTypeMapper();

      // These three seed entries pass numeric codes from DeviceTypesIfc. Every other add call in
      // this class passes only a key and display text.
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTSUBTYPE_POWERENCL_STR,
          DeviceTypesIfc.DEVICE_PRODUCTSUBTYPE_POWERENCL, "Power Supply Enclosure",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTSUBTYPE_NONE_STR,
          DeviceTypesIfc.DEVICE_PRODUCTSUBTYPE_NONE, "None",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap(DEVICE_PRODUCTSUBTYPE_SERVERENCL_STR,
          DeviceTypesIfc.DEVICE_PRODUCTSUBTYPE_SERVERENCL, "Server Enclosure",Locale.ENGLISH);

      // These keys are added without a numeric code. The second argument is the English display
      // text for the key.
      ourDefaultMapper.addPersistedMap("HPVectra","HP Vectra",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPNetServer","HP NetServer",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPProLiant","HP ProLiant",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPIntegrity","HP Integrity",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("Dell","Dell",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPKayak","HP Kayak",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPOmnibook","HP Omnibook",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPVisualize","HP Visualize",Locale.ENGLISH);
      // The display text seeded for this key differs from the text its static field adds below.
      // Which text ends up stored depends on how the base class handles a repeated key.
      ourDefaultMapper.addPersistedMap("HPNonStop","NonStop Server",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPServer","HP Server",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPEvo","HP Evo",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPDeskpro","HP Deskpro",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPWorkstation","HP Workstation",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPAlphaStation","HP Alpha Station",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPAlphaServer","HP Alpha Server",Locale.ENGLISH);
      // The last four seeded keys have no matching static field below, so this class gives no
      // named MxEnum for them.
      ourDefaultMapper.addPersistedMap("HPIntegrityServer","HP Integrity Server",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPIntegrityWorkStation","HP Integrity Workstation",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HPSuperdome","HP Integrity Superdome",Locale.ENGLISH);
      ourDefaultMapper.addPersistedMap("HP9000Superdome","HP 9000 Superdome",Locale.ENGLISH);
    }
    // Once the instance exists, every later call returns that same instance without seeding again.
    return ourDefaultMapper;
  }
  /**
   * Protected and empty. All seeding lives in getDefaultMapper, so none of it runs for an instance
   * built directly by a subclass or by code in the same package.
   */
  protected NodeSubTypeMapper()
  {
  }

  /**
   * Returns a literal table name with no lookup, the same for every instance.
   */
  protected String getDbTableName()
  {
    return "NodeSubTypesEnum";
  }

  /**
   * Default mapped values
   */
  public static MxEnum NONE_SUBTYPE = getDefaultMapper().addPersistedMap("None","None",Locale.ENGLISH);
  /**
   * Each field keeps the MxEnum returned for its key. Code can then compare against a named value
   * instead of repeating the key string. "None", "ServerEnc" and "PowerEnc" were seeded with
   * numeric codes above and are added again here with key and text only. None of these fields is
   * final, so any code can reassign them.
   */
  public static MxEnum SERVERENC_SUBTYPE = getDefaultMapper().addPersistedMap("ServerEnc","Server Enclosure",Locale.ENGLISH);
  public static MxEnum POWERENC_SUBTYPE = getDefaultMapper().addPersistedMap("PowerEnc","Power Supply Enclosure",Locale.ENGLISH);
  public static MxEnum HPVECTRA_SUBTYPE = getDefaultMapper().addPersistedMap("HPVectra","HP Vectra",Locale.ENGLISH);
  public static MxEnum HPNETSERVER_SUBTYPE = getDefaultMapper().addPersistedMap("HPNetServer","HP NetServer",Locale.ENGLISH);
  public static MxEnum HPPROLIANT_SUBTYPE = getDefaultMapper().addPersistedMap("HPProLiant","HP ProLiant",Locale.ENGLISH);
  public static MxEnum HPINTEGRITY_SUBTYPE = getDefaultMapper().addPersistedMap("HPIntegrity","HP Integrity",Locale.ENGLISH);
  public static MxEnum DELL_SUBTYPE = getDefaultMapper().addPersistedMap("Dell","Dell",Locale.ENGLISH);
  public static MxEnum HPKAYAK_SUBTYPE = getDefaultMapper().addPersistedMap("HPKayak","HP Kayak",Locale.ENGLISH);
  public static MxEnum HPOMNIBOOK_SUBTYPE = getDefaultMapper().addPersistedMap("HPOmnibook","HP Omnibook",Locale.ENGLISH);
  public static MxEnum HPVISUALIZE_SUBTYPE = getDefaultMapper().addPersistedMap("HPVisualize","HP Visualize",Locale.ENGLISH);
  public static MxEnum HPNONSTOP_SUBTYPE = getDefaultMapper().addPersistedMap("HPNonStop","HP NonStop",Locale.ENGLISH);
  public static MxEnum HPSERVER_SUBTYPE = getDefaultMapper().addPersistedMap("HPServer","HP Server",Locale.ENGLISH);
  public static MxEnum HPEVO_SUBTYPE = getDefaultMapper().addPersistedMap("HPEvo","HP Evo",Locale.ENGLISH);
  public static MxEnum HPDESKPRO_SUBTYPE = getDefaultMapper().addPersistedMap("HPDeskpro","HP Deskpro",Locale.ENGLISH);
  public static MxEnum HPWORKSTATION_SUBTYPE = getDefaultMapper().addPersistedMap("HPWorkstation","HP Workstation",Locale.ENGLISH);
  public static MxEnum HPALPHASTATION_SUBTYPE = getDefaultMapper().addPersistedMap("HPAlphaStation","HP AlphaStation",Locale.ENGLISH);
  public static MxEnum HPALPHASERVER_SUBTYPE = getDefaultMapper().addPersistedMap("HPAlphaServer","HP AlphaServer",Locale.ENGLISH);

  /**
   * The key "select" carries the prompt text "<make selection>" rather than a device subtype, yet
   * it sits in the same map as the real subtypes.
   */
  public static MxEnum MAKSEL_SUBTYPE = getDefaultMapper().addPersistedMap("select","<make selection>",Locale.ENGLISH);

  public static MxEnum CLHAA_SUBTYPE = getDefaultMapper().addPersistedMap("HighAvailabilityArray","High Availability Array",Locale.ENGLISH);
  public static MxEnum CLHAC_SUBTYPE = getDefaultMapper().addPersistedMap("HighAvailabilityCluster","High Availability Cluster",Locale.ENGLISH);
  public static MxEnum MSCS_SUBTYPE = getDefaultMapper().addPersistedMap("MSCS","MSCS",Locale.ENGLISH);
  public static MxEnum SVCGRD_SUBTYPE = getDefaultMapper().addPersistedMap("HP Serviceguard","HP Serviceguard",Locale.ENGLISH);
  /**
   * These generic host and guest keys are the suffixes that the product-specific host and guest
   * keys further down build on.
   */
  public static MxEnum VMHOST_SUBTYPE = getDefaultMapper().addPersistedMap("VMHost","Virtual Machine Host",Locale.ENGLISH);
  public static MxEnum VMGUEST_SUBTYPE = getDefaultMapper().addPersistedMap("VMGuest","Virtual Machine Guest",Locale.ENGLISH);

  public static MxEnum SMI_SUBTYPE = getDefaultMapper().addPersistedMap("SMI","SMI",Locale.ENGLISH);

  public static MxEnum BLADE_SUBTYPE = getDefaultMapper().addPersistedMap("Blade","Blade",Locale.ENGLISH);
  public static MxEnum HPUNCFG_SUBTYPE = getDefaultMapper().addPersistedMap("HPUNCFG","Unconfigured HP System",Locale.ENGLISH);
  /**
   * "nPar" and "vPar" match the nPar and vPar string constants in DeviceTypesIfc, but they are
   * written here as literals. Changing one side does not change the other.
   */
  public static MxEnum NPAR_SUBTYPE = getDefaultMapper().addPersistedMap("nPar","nPar",Locale.ENGLISH);
  public static MxEnum VPARMONITOR_SUBTYPE = getDefaultMapper().addPersistedMap("vParMonitor","HP Virtual Partition Server",Locale.ENGLISH);
  public static MxEnum VPAR_SUBTYPE = getDefaultMapper().addPersistedMap("vPar","HP Virtual Partition",Locale.ENGLISH);
  public static MxEnum HPVMHOST_SUBTYPE = getDefaultMapper().addPersistedMap("HPVMHost","HP Integrity Virtual Machine Host",Locale.ENGLISH);
  public static MxEnum HPVMGUEST_SUBTYPE = getDefaultMapper().addPersistedMap("HPVMGuest","HP Integrity Virtual Machine Guest",Locale.ENGLISH);
  public static MxEnum BLADE_SYS_SUBTYPE = getDefaultMapper().addPersistedMap("BladeSystem","HP BladeSystem",Locale.ENGLISH);
  public static MxEnum PCLASS_SUBTYPE = getDefaultMapper().addPersistedMap("p-Class","HP BladeSystem p-Class",Locale.ENGLISH);
  public static MxEnum ECLASS_SUBTYPE = getDefaultMapper().addPersistedMap("e-Class","HP BladeSystem e-Class/CCI",Locale.ENGLISH);
  /**
   * The two storage keys also match DeviceTypesIfc constants by their literal text only.
   */
  public static MxEnum STORAGE_SUBTYPE = getDefaultMapper().addPersistedMap("Storage","Storage",Locale.ENGLISH);
  public static MxEnum STORAGE_ESSENTIALS_SUBTYPE = getDefaultMapper().addPersistedMap("StorageEssentials","Storage Essentials Managed",Locale.ENGLISH);
  public static MxEnum HPSGCLUSTERMEMBER_SUBTYPE = getDefaultMapper().addPersistedMap("HPSGCMember","HP Serviceguard Cluster Member",Locale.ENGLISH);
  public static MxEnum ONBOARD_ADMINISTRATOR_SUBTYPE  = getDefaultMapper().addPersistedMap("OA","Onboard Administrator",Locale.ENGLISH);
  public static MxEnum CCLASS_SUBTYPE = getDefaultMapper().addPersistedMap("c-Class","HP BladeSystem c-Class",Locale.ENGLISH);
  public static MxEnum HP9000_SUBTYPE = getDefaultMapper().addPersistedMap("HP9000","HP PA-RISC",Locale.ENGLISH);


  // Default Mgmt Proc values
  public static MxEnum BS_SMC_SUBTYPE  = getDefaultMapper().addPersistedMap("BS-SMC","HP BladeSystem, Server Management Card",Locale.ENGLISH);
  /**
   * This entry has the same display text as MP-SPS two lines below, so only the key tells the two
   * entries apart.
   */
  public static MxEnum BS_BMP_SUBTYPE  = getDefaultMapper().addPersistedMap("BS-BMP","HP Single Partition Server, Management Processor",Locale.ENGLISH);
  public static MxEnum MP_MPS_SUBTYPE  = getDefaultMapper().addPersistedMap("MP-MPS","HP Multi-Partition Server, Management Processor",Locale.ENGLISH);
  public static MxEnum MP_SPS_SUBTYPE  = getDefaultMapper().addPersistedMap("MP-SPS","HP Single Partition Server, Management Processor",Locale.ENGLISH);
  public static MxEnum ILO_SUBTYPE  = getDefaultMapper().addPersistedMap("ILO","Integrated Lights-Out",Locale.ENGLISH);
  public static MxEnum ILO2_SUBTYPE  = getDefaultMapper().addPersistedMap("ILO2","Integrated Lights-Out 2",Locale.ENGLISH);
  public static MxEnum TT_RCC_SUBTYPE  = getDefaultMapper().addPersistedMap("TT-RCC","HP TopTools Remote Control Card",Locale.ENGLISH);
  public static MxEnum RILOE_SUBTYPE  = getDefaultMapper().addPersistedMap("RILOE","Remote Insight Lights-Out Edition",Locale.ENGLISH);
  public static MxEnum RILOE2_SUBTYPE  = getDefaultMapper().addPersistedMap("RILOE2","Remote Insight Lights-Out Edition II",Locale.ENGLISH);
  public static MxEnum MP_PBE_IA_SUBTYPE  = getDefaultMapper().addPersistedMap("MP-PBE-IA","Proliant BL e-Class Integrated Administrator", Locale.ENGLISH);
  public static MxEnum LO100_SUBTYPE  = getDefaultMapper().addPersistedMap("LO100", "Lights-Out 100 Remote Management", Locale.ENGLISH);

  /**
   * The resource partition and capacity entries are added like the rest, with a key and English
   * text and no numeric code.
   */
  public static MxEnum PRM_RESPAR_SUBTYPE  = getDefaultMapper().addPersistedMap("PRMResPar", "PRM Resource Partition Host", Locale.ENGLISH);
  public static MxEnum WLM_RESPAR_SUBTYPE = getDefaultMapper().addPersistedMap("WLMResPar", "WLM Resource Partition Host", Locale.ENGLISH);
  public static MxEnum GWLM_RESPAR_SUBTYPE = getDefaultMapper().addPersistedMap("gWLMResPar", "gWLM Resource Partition Host", Locale.ENGLISH);
  public static MxEnum ICAP_SUBTYPE = getDefaultMapper().addPersistedMap("iCAP", "HP Instant Capacity", Locale.ENGLISH);
  public static MxEnum GICAP_SUBTYPE = getDefaultMapper().addPersistedMap("GiCAP", "HP Group Instant Capacity", Locale.ENGLISH);

  /**
   * VMware specific ESX/GSX nodesubtype values
   */
  public static MxEnum VMWARE_ESX_VMHOST_SUBTYPE  = getDefaultMapper().addPersistedMap("VMWARE_ESX_VMHost", "VMware ESX Host", Locale.ENGLISH);
  /**
   * Host and guest entries come in pairs for each product. Each key puts a product prefix in front
   * of the same "VMHost" or "VMGuest" suffix used by the generic keys above.
   */
  public static MxEnum VMWARE_ESX_VMGUEST_SUBTYPE  = getDefaultMapper().addPersistedMap("VMWARE_ESX_VMGuest", "VMware ESX Guest", Locale.ENGLISH);
  public static MxEnum VMWARE_GSX_VMHOST_SUBTYPE  = getDefaultMapper().addPersistedMap("VMWARE_GSX_VMHost", "VMware Server / GSX Host", Locale.ENGLISH);
  public static MxEnum VMWARE_GSX_VMGUEST_SUBTYPE  = getDefaultMapper().addPersistedMap("VMWARE_GSX_VMGuest", "VMware Server / GSX Guest", Locale.ENGLISH);

  public static MxEnum MSVS_VMHOST_SUBTYPE  = getDefaultMapper().addPersistedMap("MSVS_VMHost", "MS Virtual Server Host", Locale.ENGLISH);
  /**
   * The guest key of this pair follows the same prefix-and-suffix pattern as its host key on the
   * line above.
   */
  public static MxEnum MSVS_VMGUEST_SUBTYPE = getDefaultMapper().addPersistedMap("MSVS_VMGuest", "MS Virtual Server Guest", Locale.ENGLISH);
 
  // ProLiant Blade specific subtypes
  public static MxEnum PCI_EXPANSION_SUBTYPE = getDefaultMapper().addPersistedMap("PCIExpansion", "PCI Expansion Blade", Locale.ENGLISH);
}
