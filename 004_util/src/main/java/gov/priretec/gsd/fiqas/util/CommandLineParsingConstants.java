package gov.priretec.gsd.fiqas.util;

/**
 * {@link CommandLineParsingConstants} is a place to hold common command-line
 * option names.
 * 
 */
public class CommandLineParsingConstants {
    /**
     * Short and long names of the same help option.
     */
    public static final String HELP_OPTION = "h";

    public static final String HELP_LONG_OPTION = "help";
}
