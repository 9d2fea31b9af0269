/*
 * Loads, on first use, every category from the class-path data file into a static map kept in file
 * order, then answers lookups by class id or by name from it. Each category holds its id, name and
 * the poll items read for it; DcCoordinator sends those items' OIDs in one GET.
 */
package com.hp.mx.core.tools.datacollection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A data collection category and its poll items, read from the data file CATEGORIES_FILE on the
 * class path: one poll item a line, classId|className|pollId|itemName|oid.
 */
public class DCCategories
{
  public static final String CATEGORIES_FILE = "dccategories.txt";

  /**
   * Null until the first lookup fills it; access goes through the synchronized categories method.
   */
  private static Map<Integer, DCCategories> ourCategories;

  private final int myClassId;
  private final String myClassName;
  private final List<PolledItem> myPollItems = new ArrayList<>();

  private DCCategories(int classId, String className)
  {
    myClassId = classId;
    myClassName = className;
  }

  private static synchronized Map<Integer, DCCategories> categories()
  {
    if (ourCategories == null)
    {
      ourCategories = new LinkedHashMap<>();
      try (BufferedReader in = new BufferedReader(new InputStreamReader(
          DCCategories.class.getClassLoader().getResourceAsStream(CATEGORIES_FILE), StandardCharsets.UTF_8)))
      {
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
          // The # must be the first character, since this test uses the untrimmed line.
          if (line.trim().isEmpty() || line.startsWith("#"))
            continue;
          String[] field = line.split("\\|");
          // The first line for a class id creates the category with that line's name; later lines
          // with the same id only add items. Example: 5|Disk|7|size|1.2.3 then
          // 5|Other|8|used|1.2.4 gives category 5 named Disk with items 7 and 8.
          DCCategories category = ourCategories.computeIfAbsent(Integer.parseInt(field[0].trim()),
              id -> new DCCategories(id, field[1].trim()));
          category.myPollItems.add(new PolledItem(Integer.parseInt(field[2].trim()), field[3].trim(), field[4].trim()));
        }
      }
      catch (IOException ex)
      {
        // Rethrown unchecked, so the lookup methods declare no checked exception.
        throw new UncheckedIOException(ex);
      }
    }
    return ourCategories;
  }

  /**
   * @return the category of that name, or null
   */
  public static DCCategories findCategoryByName(String name)
  {
    // Scans in file order and returns the first category whose name matches exactly,
    // case-sensitive.
    return categories().values().stream().filter(c -> c.myClassName.equals(name)).findFirst().orElse(null);
  }

  /**
   * @return the category of that class id, or null
   */
  public static DCCategories findCategoryById(int classId)
  {
    return categories().get(classId);
  }

  public int getClassId()
  {
    return myClassId;
  }

  public String getClassName()
  {
    return myClassName;
  }

  public List<PolledItem> getPollItems()
  {
    // The live list, not a copy, is returned.
    return myPollItems;
  }
}
