/*
 * Parses the node security file again on each call and keeps one username per node name and
 * protocol in a map, which the returned lambda reads.
 */
package com.hp.mx.nodesecurity;

import com.hp.mx.database.GlobalSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the node security file named by the setting NodeSecurityFile (default nodesecurity.xml):
 * &lt;nodesecurity&gt;&lt;node name="..."&gt;&lt;credential protocol="snmp|wbem" username="..."
 * password="..."/&gt;&lt;/node&gt;&lt;/nodesecurity&gt;
 */
public class MxNodeAccessControllerFactory
{
  /**
   * @throws MxProtocolException when the file is missing or unreadable
   */
  public static MxNodeAccessController getNodeAccessController() throws MxProtocolException
  {
    File file = new File(GlobalSettings.getProperty("NodeSecurityFile", "nodesecurity.xml"));
    Map<String, MxCredential> credentials = new HashMap<>();
    try
    {
      NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("node");
      for (int i = 0; i < nodes.getLength(); i++)
      {
        Element node = (Element) nodes.item(i);
        NodeList creds = node.getElementsByTagName("credential");
        for (int j = 0; j < creds.getLength(); j++)
        {
          Element cred = (Element) creds.item(j);
          // The key is the lower-cased node name, a '/', then the protocol as written. For
          // example, node "Srv1" with snmp gives "srv1/snmp". A later duplicate key replaces the
          // earlier one.
          credentials.put(node.getAttribute("name").toLowerCase() + "/" + cred.getAttribute("protocol"),
              new MxCredential(cred.getAttribute("username")));
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure, such as a missing file or a parse error, becomes an MxProtocolException
      // carrying the cause's text, and no partial map is returned.
      throw new MxProtocolException("Cannot read node security file " + file + ": " + ex);
    }
    // Node names match without regard to case, but the protocol must match exactly. A null name is
    // looked up as "null".
    return (nodeName, protocol) -> credentials.get(String.valueOf(nodeName).toLowerCase() + "/" + protocol);
  }
}
