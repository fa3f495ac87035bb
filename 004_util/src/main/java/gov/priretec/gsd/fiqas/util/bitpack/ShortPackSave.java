/*
 * Declares ShortPackSave as an empty public class, with no members.
 */
package gov.priretec.gsd.fiqas.util.bitpack;

public class ShortPackSave {
}
