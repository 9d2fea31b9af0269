/*
 * Tests the subtype and type maps: lookup by ordinal, the rule that a key already present keeps
 * its first entry, the exception for an unknown ordinal, and that a newly built map reads its
 * ordinals back from its persisted table.
 */
package com.hp.mx.core.nodemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class NodeTypeMapsTest
{
  @Test
  void subtypeMapNumbersCodedAndUncodedKeys()
  {
    NodeSubTypeMapper map = NodeSubTypeMapper.getDefaultMapper();
    assertEquals("None", map.getByOrdinal(1).toString());
    assertEquals("ServerEnc", map.getByOrdinal(2).toString());
    assertEquals("PowerEnc", map.getByOrdinal(3).toString());
    // keys without a code follow the highest ordinal, in the order they are registered
    assertEquals("HPVectra", map.getByOrdinal(4).toString());
    assertEquals("HPProLiant", map.getByOrdinal(6).toString());
    assertEquals(6, NodeSubTypeMapper.HPPROLIANT_SUBTYPE.getOrdinal());
  }

  @Test
  void repeatedKeyKeepsItsFirstEntry()
  {
    assertEquals("NonStop Server", NodeSubTypeMapper.HPNONSTOP_SUBTYPE.getDisplayText());
    // addPersistedMap returns the entry already held for HPNonStop and ignores the new code 99 and
    // the new text.
    assertSame(NodeSubTypeMapper.HPNONSTOP_SUBTYPE,
        NodeSubTypeMapper.getDefaultMapper().addPersistedMap("HPNonStop", 99, "Other", Locale.ENGLISH));
  }

  @Test
  void unknownOrdinalThrows()
  {
    // getByOrdinal throws instead of returning null when no entry has the ordinal.
    assertThrows(IllegalArgumentException.class, () -> NodeSubTypeMapper.getDefaultMapper().getByOrdinal(999));
  }

  @Test
  void newMapReadsTheOrdinalsBackFromItsTable()
  {
    int ilo = NodeSubTypeMapper.ILO_SUBTYPE.getOrdinal();
    // A new mapper loads its table file in the constructor, so it must find ILO at the same
    // ordinal with the same display text.
    NodeSubTypeMapper reread = new NodeSubTypeMapper();
    assertEquals("ILO", reread.getByOrdinal(ilo).toString());
    assertEquals("Integrated Lights-Out", reread.getByOrdinal(ilo).getDisplayText());
  }

  @Test
  void typeMapKeepsTheProductTypeCodes()
  {
    // These three ordinals are fixed codes, not places in a registration order.
    assertEquals("Switch", NodeTypeMapper.getDefaultMapper().getByOrdinal(8).toString());
    assertEquals("Hub", NodeTypeMapper.getDefaultMapper().getByOrdinal(9).toString());
    assertEquals("MgmtProc", NodeTypeMapper.getDefaultMapper().getByOrdinal(12).toString());
  }
}
