// Stand-in for the host's impersonation service: runs an operation with a user current until it returns.
package com.atlassian.crucible.spi.services;

public class ImpersonationService
{
    private static final ThreadLocal<String> CURRENT_USER = new ThreadLocal<String>();

    public static String currentUser()
    {
        return CURRENT_USER.get();
    }

    public <T, E extends Throwable> T doAsUser(String pluginId, String userName, Operation<T, E> operation) throws E
    {
        String previous = CURRENT_USER.get();
        CURRENT_USER.set(userName);
        try
        {
            return operation.perform();
        }
        finally
        {
            CURRENT_USER.set(previous);
        }
    }
}
