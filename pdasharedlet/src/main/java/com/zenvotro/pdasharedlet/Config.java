package com.zenvotro.pdasharedlet;

/**
 * Config.java
 *
 * The settings of the PDA gateway, read once from Java system properties.
 */
public interface Config
{
    /** TCP port the PDA clients connect to (pda.port) */
    public static final int PDA_PORT = Integer.getInteger("pda.port", 5050).intValue();

    /** milliseconds between two connection tests (pda.testinterval) */
    public static final int TEST_INTERVAL = Integer.getInteger("pda.testinterval", 5000).intValue();
}
