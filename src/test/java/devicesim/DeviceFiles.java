package devicesim;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: device files for the SNMP device stand-in, made from a shipped one.
 */
public class DeviceFiles
{
  /**
   * Copies stubs/devices/base into dir, each "OID TYPE VALUE" line given replacing the line of its
   * OID or else added.
   */
  public static Path variant(Path dir, String base, String... lines) throws IOException
  {
    List<String> content = new ArrayList<>(Files.readAllLines(Paths.get("stubs/devices", base)));
    for (String line : lines)
    {
      // The trailing space keeps OID 1.3.6.1.2 from also removing the lines of 1.3.6.1.20.
      String oid = line.split(" ")[0] + " ";
      content.removeIf(existing -> existing.startsWith(oid));
      content.add(line);
    }
    Path file = Files.createTempFile(dir, "device", ".txt");
    return Files.write(file, content);
  }
}
