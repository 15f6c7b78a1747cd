package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

/**
 * Stand-in for the selector of all subscribers of a stream.
 */
public class GMS_MulticastDestinationSelector {
    UserID getUserID() {
        return null;
    }
}
