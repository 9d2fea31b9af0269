package com.hp.mx.database;

/**
 * Server-wide settings, given as JVM system properties (-Dkey=value).
 */
public class GlobalSettings
{
  public static String getProperty(String key, String defaultValue)
  {
    // The default comes back only when the property is unset; an empty value set on the command
    // line is returned as is.
    return System.getProperty(key, defaultValue);
  }
}
