/*
 * Wraps a Logger named after the owning class. Every output method passes through write, which
 * checks isLoggable first, so disabled levels cost no formatting. Numbered levels are translated
 * by levelOf, while the named methods use fixed levels, with important at INFO and error and panic
 * at SEVERE.
 */
package com.hp.mx.utilities;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug output of one subsystem, written to the java.util.logging logger named after the owning
 * class. Numeric levels map to FINE (up to 10), FINER (up to 30) and FINEST (above).
 */
public class DebugSubsystem
{
  private final Logger myLogger;

  public DebugSubsystem(Class<?> owner)
  {
    myLogger = Logger.getLogger(owner.getName());
  }

  public DebugSubsystem(Class<?> owner, String description)
  {
    // The description is ignored; the logger is the same one the one-argument constructor uses.
    this(owner);
  }

  private static Level levelOf(int level)
  {
    // For example, 10 maps to FINE, 11 to FINER and 31 to FINEST; zero and negative levels map to
    // FINE.
    if (level <= 10)
      return Level.FINE;
    return level <= 30 ? Level.FINER : Level.FINEST;
  }

  private void write(Level level, String msg, Object[] args)
  {
    if (myLogger.isLoggable(level))
      myLogger.log(level, args == null || args.length == 0 ? msg : MessageFormat.format(msg, args));
  }

  public boolean check(int level)
  {
    return myLogger.isLoggable(levelOf(level));
  }

  public void log(int level, String msg)
  {
    write(levelOf(level), msg, null);
  }

  public void enter(String where)
  {
    write(Level.FINER, "enter " + where, null);
  }

  public void exit(String where)
  {
    write(Level.FINER, "exit " + where, null);
  }

  public void fine(String msg)
  {
    write(Level.FINE, msg, null);
  }

  public void fine(String msg, Object[] args)
  {
    write(Level.FINE, msg, args);
  }

  public void finer(String msg)
  {
    write(Level.FINER, msg, null);
  }

  public void finer(String msg, Object[] args)
  {
    write(Level.FINER, msg, args);
  }

  public void finest(String msg)
  {
    write(Level.FINEST, msg, null);
  }

  public void finest(String msg, Object[] args)
  {
    write(Level.FINEST, msg, args);
  }

  public void important(String msg, Object[] args)
  {
    write(Level.INFO, msg, args);
  }

  public void warning(String msg)
  {
    write(Level.WARNING, msg, null);
  }

  public void warning(String msg, Object[] args)
  {
    write(Level.WARNING, msg, args);
  }

  public void error(String msg)
  {
    write(Level.SEVERE, msg, null);
  }

  public void error(String msg, Object[] args)
  {
    write(Level.SEVERE, msg, args);
  }

  public void panic(String msg)
  {
    write(Level.SEVERE, msg, null);
  }

  public void panic(Throwable t)
  {
    exception(t);
  }

  public void exception(Throwable t)
  {
    // Logs at SEVERE with the throwable's text and stack trace, leaving the level check to the
    // Logger itself.
    myLogger.log(Level.SEVERE, String.valueOf(t), t);
  }
}
