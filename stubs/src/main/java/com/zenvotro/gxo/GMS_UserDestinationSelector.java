package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

/**
 * Stand-in for the selector of one user's subscribers of a stream.
 */
public class GMS_UserDestinationSelector extends GMS_MulticastDestinationSelector {
    private UserID userID;

    public void setUserID(UserID userID) {
        this.userID = userID;
    }

    UserID getUserID() {
        return userID;
    }
}
