package com.zenvotro.sharedlet;

import com.zenvotro.naming.Context;

/**
 * Stand-in for the host's session logic type: one instance a meeting, the "server" side.
 */
public interface SharedletSessionLogic {
    void init(Context sharedletContext);
}
