package com.zenvotro.sharedlet;

/**
 * Stand-in for the host's view description; the view class is its class name less "Info".
 */
public interface SharedletViewInfo {
    String getID();
}
