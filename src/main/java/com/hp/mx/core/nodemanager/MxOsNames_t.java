/*
 * Operating systems, each with a short OS type code from getOsCode and a display name from
 * toString; e.g. HT_OS_NAME_STRING_OS2 gives code OS2 and name OS/2.
 */
package com.hp.mx.core.nodemanager;

/**
 * Operating systems with their OS type code and their OS name (toString).
 */
public enum MxOsNames_t
{
  HT_OS_NAME_STRING_NSK("NSK", "NonStop Kernel"),
  HT_OS_NAME_STRING_VMS("OpenVMS", "OpenVMS"),
  HT_OS_NAME_STRING_UNIX("UNIX", "UNIX"),
  HT_OS_NAME_STRING_OS2("OS2", "OS/2"),
  HT_OS_NAME_STRING_MGMTPROC("MgmtProc", "Management Processor");

  private final String myOsCode;
  private final String myOsName;

  MxOsNames_t(String osCode, String osName)
  {
    myOsCode = osCode;
    myOsName = osName;
  }

  public String getOsCode()
  {
    return myOsCode;
  }

  @Override
  public String toString()
  {
    // Returns the display name rather than the constant's name, so string concatenation shows it.
    return myOsName;
  }
}
