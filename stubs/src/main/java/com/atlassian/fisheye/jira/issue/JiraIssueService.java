// Stand-in for the host's issue look-up across the linked tracker servers, as the current user.
package com.atlassian.fisheye.jira.issue;

import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.crucible.spi.services.ImpersonationService;
import com.atlassian.fisheye.jira.JiraIssue;
import com.atlassian.fisheye.jira.JiraServer;
import com.atlassian.fisheye.jira.JiraServerService;

import java.net.URI;

public class JiraIssueService
{
    private final JiraServerService jiraServerService;

    public JiraIssueService(JiraServerService jiraServerService)
    {
        this.jiraServerService = jiraServerService;
    }

    public JiraIssue getJiraIssue(String issueKey, RemoteExceptionHandler handler)
    {
        for (JiraServer server : jiraServerService.servers)
        {
            if (!server.users.contains(ImpersonationService.currentUser()))
            {
                handler.acceptCredentialsRequired(server, new CredentialsRequiredException(URI.create(server.getDisplayUrl() + "/oauth/authorize")));
            }
            else if (server.issues.containsKey(issueKey))
            {
                return server.issues.get(issueKey);
            }
        }
        return null;
    }
}
