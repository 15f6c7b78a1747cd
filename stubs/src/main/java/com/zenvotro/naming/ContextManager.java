package com.zenvotro.naming;

/**
 * Stand-in for the host's naming root: one global context, into which the launcher binds the
 * services of the user whose sharedlets it is creating.
 */
public class ContextManager {
    private static Context initialContext = new Context();

    public static Context getInitialContext() {
        return initialContext;
    }
}
