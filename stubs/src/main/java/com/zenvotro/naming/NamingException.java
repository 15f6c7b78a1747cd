package com.zenvotro.naming;

/**
 * Stand-in for the host's naming failure: the name is not bound.
 */
public class NamingException extends Exception {
    public NamingException(String message) {
        super(message);
    }
}
