package com.zenvotro.sharedlet;

import com.zenvotro.naming.Context;

import java.util.Hashtable;

/**
 * Stand-in for the host's session logic manager: one logic a meeting for each logic info, made
 * from the info's class name less "Info" and initialised with the session logics' context.
 */
public class SharedletLogicManager {
    private Context context;
    private Hashtable logics = new Hashtable();

    public SharedletLogicManager(Context context) {
        this.context = context;
    }

    public synchronized SharedletSessionLogic getLogic(SharedletSessionLogicInfo logicInfo) {
        String name = logicInfo.getClass().getName();
        SharedletSessionLogic logic = (SharedletSessionLogic) logics.get(name);
        if (logic == null) {
            name = name.substring(0, name.length() - "Info".length());
            try {
                logic = (SharedletSessionLogic) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("can not create session logic " + name, e);
            }
            logic.init(context);
            logics.put(logicInfo.getClass().getName(), logic);
        }
        return logic;
    }
}
