package com.hp.mx.utilities.simenum;

import java.util.Locale;

/**
 * One entry of a dynamic enumeration: its key, ordinal, display text and the locale of that text.
 */
public class MxEnum
{
  private final String myKey;
  private final int myOrdinal;
  private final String myDisplayText;
  private final Locale myLocale;

  /**
   * No argument is checked. The locale must not be null once the entry reaches a persisted map,
   * because saving calls toLanguageTag on it.
   */
  public MxEnum(String key, int ordinal, String displayText, Locale locale)
  {
    myKey = key;
    myOrdinal = ordinal;
    myDisplayText = displayText;
    myLocale = locale;
  }

  public int getOrdinal()
  {
    return myOrdinal;
  }

  public String getDisplayText()
  {
    return myDisplayText;
  }

  public Locale getLocale()
  {
    return myLocale;
  }

  /**
   * @return the key
   */
  @Override
  public String toString()
  {
    // Persisted maps index and save entries by this value, so it must keep returning the key.
    return myKey;
  }
}
