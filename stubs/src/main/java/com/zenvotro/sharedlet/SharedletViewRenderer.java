package com.zenvotro.sharedlet;

/**
 * Stand-in for the host's view renderer type.
 */
public interface SharedletViewRenderer {
}
