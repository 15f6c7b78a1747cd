package com.zenvotro.naming;

import java.util.Hashtable;

/**
 * Stand-in for the host's naming context: names bound to services and views.
 */
public class Context {
    private Hashtable bindings = new Hashtable();

    public Object lookup(String name) throws NamingException {
        Object o = bindings.get(name);
        if (o == null) {
            throw new NamingException(name + " is not bound");
        }
        return o;
    }

    public void bind(String name, Object o) {
        bindings.put(name, o);
    }
}
