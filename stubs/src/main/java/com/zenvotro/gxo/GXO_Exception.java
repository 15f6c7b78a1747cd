package com.zenvotro.gxo;

/**
 * Stand-in for the host messaging failure.
 */
public class GXO_Exception extends Exception {
    public GXO_Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
