// Stand-in for the host's application links to issue tracker servers.
package com.atlassian.fisheye.jira;

import java.util.List;

public class JiraServerService
{
    public final List<JiraServer> servers;

    public JiraServerService(List<JiraServer> servers)
    {
        this.servers = servers;
    }

    public boolean hasJiraApplicationLink()
    {
        return !servers.isEmpty();
    }
}
