// Stand-in for the host's user record: the commit's author.
package com.atlassian.crucible.spi.data;

public class UserData
{
    private final String userName;

    public UserData(String userName)
    {
        this.userName = userName;
    }

    public String getUserName()
    {
        return userName;
    }
}
