/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package gov.priretec.gsd.fiqas.util.io;

public class HDFGridTools {
}
