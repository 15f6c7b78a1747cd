package com.zenvotro.sharedlet;

/**
 * Stand-in for the host's refusal of a role or control change.
 */
public class PermissionDeniedException extends Exception {
    public PermissionDeniedException(String message) {
        super(message);
    }
}
