package com.hp.mx.core.utilities;

/**
 * Brings unique identifiers such as GUIDs into one comparable form.
 */
public class UniqueIdentifierUtility
{
  /**
   * @param id the identifier, trimmed first
   * @param stripSeparators drop '-', '{', '}', ':' and blanks
   * @param upperCase upper-case the result
   * @return the normalized identifier, or null for null
   */
  public static String normalizeUniqueID(String id, boolean stripSeparators, boolean upperCase)
  {
    if (id == null)
      return null;
    String result = id.trim();
    if (stripSeparators)
      result = result.replaceAll("[-{}:\\s]", "");
    if (upperCase)
      result = result.toUpperCase();
    return result;
  }
}
