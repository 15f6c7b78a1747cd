package com.zenvotro.sharedlet;

/**
 * Stand-in for the host's session logic description; the logic class is its class name less "Info".
 */
public interface SharedletSessionLogicInfo {
    String getID();
}
