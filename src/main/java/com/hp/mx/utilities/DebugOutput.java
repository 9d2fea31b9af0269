package com.hp.mx.utilities;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static entry to the debug output of a subsystem.
 */
public class DebugOutput
{
  /** Whether FINE output is on for the server's loggers when this class is loaded. */
  public static boolean debugEnabled = Logger.getLogger("com.hp.mx").isLoggable(Level.FINE);

  /**
   * The level goes through the numeric ranges of DebugSubsystem.
   */
  public static void log(DebugSubsystem subsystem, int level, String msg)
  {
    subsystem.log(level, msg);
  }
}
