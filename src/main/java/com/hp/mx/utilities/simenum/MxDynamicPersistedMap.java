package com.hp.mx.utilities.simenum;

import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A dynamic enumeration whose entries are found by key and by ordinal. The entries persist in the
 * table named by getDbTableName: the file &lt;DataDir&gt;/&lt;table&gt;.properties, read when the
 * map is built and rewritten whenever an entry is added.
 */
public abstract class MxDynamicPersistedMap
{
  private static DebugSubsystem myDebug = new DebugSubsystem(MxDynamicPersistedMap.class);

  private final Map<String, MxEnum> myByKey = new LinkedHashMap<>();
  /**
   * Sorted, so lastKey is the highest ordinal in use. Guarded by the lock on myByKey, like every
   * access to either map.
   */
  private final TreeMap<Integer, MxEnum> myByOrdinal = new TreeMap<>();
  private final Path myTable;

  protected MxDynamicPersistedMap()
  {
    // getDbTableName runs here, before any subclass field is initialized, so an implementation
    // must not read its own instance fields. The file is DataDir (default "data", relative to the
    // working directory) plus "<table>.properties".
    myTable = Paths.get(GlobalSettings.getProperty("DataDir", "data"), getDbTableName() + ".properties");
    // With no file the map starts empty; the first add creates the file.
    if (Files.exists(myTable))
    {
      Properties table = new Properties();
      try (Reader in = Files.newBufferedReader(myTable, StandardCharsets.UTF_8))
      {
        table.load(in);
      }
      catch (IOException ex)
      {
        // A read failure is only logged, and the map is built from whatever entries were loaded.
        myDebug.exception(ex);
      }
      // The iteration order of stringPropertyNames is unspecified, so when two keys share an
      // ordinal it is undefined which one getByOrdinal returns. A value with fewer than three
      // parts, or a non-numeric ordinal, throws here and the constructor fails.
      for (String key : table.stringPropertyNames())
      {
        // value: ordinal|locale|display text
        String[] value = table.getProperty(key).split("\\|", 3);
        // The split is limited to 3, so the display text may itself hold '|': "6|en|A|B" gives
        // ordinal 6, locale en and text "A|B".
        put(new MxEnum(key, Integer.parseInt(value[0]), value[2], Locale.forLanguageTag(value[1])));
      }
    }
  }

  /**
   * @return the name of the table that holds the entries of this map
   */
  protected abstract String getDbTableName();

  /**
   * Adds an entry with the next free ordinal, unless the key is present.
   * @return the entry of the key; an entry already present is returned unchanged
   */
  public MxEnum addPersistedMap(String key, String displayText, Locale locale)
  {
    // The same lock as the overload below; Java locks are reentrant. Choosing the ordinal and
    // inserting it as one step keeps two concurrent adds from getting the same ordinal.
    synchronized (myByKey)
    {
      // Gaps below the highest ordinal are never reused: with ordinals 1, 2, 3 and 6, the next is
      // 7.
      int next = myByOrdinal.isEmpty() ? 1 : myByOrdinal.lastKey() + 1;
      return addPersistedMap(key, next, displayText, locale);
    }
  }

  /**
   * Adds an entry with the given code as its ordinal, unless the key is present.
   * @return the entry of the key; an entry already present is returned unchanged
   */
  public MxEnum addPersistedMap(String key, int code, String displayText, Locale locale)
  {
    synchronized (myByKey)
    {
      MxEnum entry = myByKey.get(key);
      // For a key already present, the code, text and locale arguments are ignored and nothing is
      // written.
      if (entry == null)
      {
        entry = new MxEnum(key, code, displayText, locale);
        put(entry);
        // The whole table is rewritten on each add, under the lock, so two saves never interleave.
        // A write failure is only logged and the entry stays in memory.
        save();
      }
      return entry;
    }
  }

  /**
   * @throws IllegalArgumentException when no entry has the ordinal
   */
  public MxEnum getByOrdinal(int ordinal)
  {
    synchronized (myByKey)
    {
      MxEnum entry = myByOrdinal.get(ordinal);
      if (entry == null)
        throw new IllegalArgumentException("No entry with ordinal " + ordinal + " in " + getDbTableName());
      return entry;
    }
  }

  /**
   * Callers hold the lock on myByKey. An entry whose ordinal is taken replaces the older one in
   * myByOrdinal only.
   */
  private void put(MxEnum entry)
  {
    myByKey.put(entry.toString(), entry);
    myByOrdinal.put(entry.getOrdinal(), entry);
  }

  private void save()
  {
    Properties table = new Properties();
    // Writes the same "ordinal|languageTag|text" form the constructor parses.
    for (MxEnum entry : myByKey.values())
      table.setProperty(entry.toString(),
          entry.getOrdinal() + "|" + entry.getLocale().toLanguageTag() + "|" + entry.getDisplayText());
    try
    {
      // Made absolute first, so a bare relative path still has a parent directory to create.
      Files.createDirectories(myTable.toAbsolutePath().getParent());
      try (Writer out = Files.newBufferedWriter(myTable, StandardCharsets.UTF_8))
      {
        table.store(out, getDbTableName());
      }
    }
    catch (IOException ex)
    {
      myDebug.exception(ex);
    }
  }
}
