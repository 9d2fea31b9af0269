package com.hp.mx.core.tools.identification;

import com.hp.mx.core.tools.identification.systypmgr.SNMPRule;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The System Type Manager rules, loaded once from every rules file of the name RULES_FILE on the
 * class path (one rule a line, '#' starts a comment), so a plug-in jar can add rules.
 */
public class SnmpDeviceIdentifyTable
{
  public static final String RULES_FILE = "snmpstmrules.txt";

  private static DebugSubsystem myDebug = new DebugSubsystem(SnmpDeviceIdentifyTable.class);
  /**
   * Null until first use; after a load it is never reloaded.
   */
  private static List<SNMPRule> ourRules;

  /**
   * Synchronized so that concurrent first calls read the files only once.
   */
  private static synchronized List<SNMPRule> rules()
  {
    if (ourRules == null)
    {
      List<SNMPRule> rules = new ArrayList<>();
      try
      {
        // Every file of that name on the class path is read, in class loader order; their rules
        // are joined into one list.
        for (URL file : Collections.list(SnmpDeviceIdentifyTable.class.getClassLoader().getResources(RULES_FILE)))
        {
          try (BufferedReader in = new BufferedReader(new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)))
          {
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
              // Skips blank lines and lines whose first non-blank character is '#'; a '#' later in
              // a line is part of the rule.
              if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
                rules.add(new SNMPRule(line));
            }
          }
        }
      }
      catch (IOException ex)
      {
        // An I/O error stops reading; the rules read so far are cached and the files are not read
        // again.
        myDebug.exception(ex);
      }
      ourRules = rules;
    }
    return ourRules;
  }

  private static List<SNMPRule> select(int sysOIDRule, String sysOid)
  {
    List<SNMPRule> found = new ArrayList<>();
    for (SNMPRule rule : rules())
    {
      if (rule.getSysOIDRule() == sysOIDRule && rule.getSysOID().equals(sysOid))
        found.add(rule);
    }
    // Null rather than an empty list when nothing matches.
    return found.isEmpty() ? null : found;
  }

  /**
   * @return the rules for exactly this sysObjectID, or null
   */
  public static List<SNMPRule> getRulesForMatch(String sysOid)
  {
    return select(3, sysOid);
  }

  /**
   * @return the rules for sysObjectIDs starting with this prefix, or null
   */
  public static List<SNMPRule> getRulesForStartsWith(String sysOidPrefix)
  {
    // Rules of type 1 whose sysOID equals the given text; the caller passes the prefix itself.
    return select(1, sysOidPrefix);
  }
}
