// Stand-in for the host's repository record.
package com.atlassian.fisheye.spi.data;

public class RepositoryDataFE
{
    private final String name;

    public RepositoryDataFE(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
