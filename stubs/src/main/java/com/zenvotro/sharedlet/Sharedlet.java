package com.zenvotro.sharedlet;

/**
 * Stand-in for the host's sharedlet type: hands out its views and session logics by id.
 */
public interface Sharedlet {
    SharedletView getView(String viewID);

    SharedletSessionLogic getSessionLogic(String logicID);
}
