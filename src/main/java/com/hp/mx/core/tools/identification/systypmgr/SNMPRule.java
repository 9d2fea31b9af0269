package com.hp.mx.core.tools.identification.systypmgr;

/**
 * A System Type Manager rule: which devices it matches (sysObjectID, how it compares, an optional
 * MIB criterion) and what it says of them. Read from one line of the rules file, fields separated
 * by '|':
 * sysOID|sysOIDRule|priority|devType|devSubType|devName|OSName|OSVendor|override|url|urlDesc|oid|oidVal|dataType|compareRule|postProc
 */
public class SNMPRule
{
  private final String[] myFields;

  public SNMPRule(String line)
  {
    // Limit -1 keeps trailing empty fields: "a|b|" gives 3 fields, not 2.
    myFields = line.split("\\|", -1);
    // Only the field count is checked here; a bad number fails only when its getter is called.
    if (myFields.length != 16)
      throw new IllegalArgumentException("An STM rule has 16 fields: " + line);
  }

  private String text(int index)
  {
    // Fields are trimmed on every read.
    return myFields[index].trim();
  }

  private int number(int index)
  {
    // A blank field reads as 0; " 3 " gives 3; other text throws NumberFormatException.
    return text(index).isEmpty() ? 0 : Integer.parseInt(text(index));
  }

  public String getSysOID() { return text(0); }
  /** @return 1 when the sysObjectID starts with getSysOID, 3 when it equals it */
  public int getSysOIDRule() { return number(1); }
  public int getRulePriority() { return number(2); }
  /** @return the ordinal of the product type in NodeTypeMapper */
  public int getDevType() { return number(3); }
  /** @return the ordinal of the product subtype in NodeSubTypeMapper */
  public int getDevSubType() { return number(4); }
  public String getDevName() { return text(5); }
  public String getOSName() { return text(6); }
  public String getOSVendor() { return text(7); }
  /** @return "Y" when the rule's confidence is absolute */
  public String getOverride_flag() { return text(8); }
  public String getUrl() { return text(9); }
  public String getUrl_desc() { return text(10); }
  /** @return the OID of the MIB criterion, empty for none */
  public String getOid() { return text(11); }
  public String getOidVal() { return text(12); }
  public int getDataType() { return number(13); }
  /** @return 1 starts with, 2 contains, 3 equals, 4 ends with, 5 always */
  public int getCompareRule() { return number(14); }
  /** @return the class name of an STMPostProcIfc to run, empty for none */
  public String getPostProcClassName() { return text(15); }
}
