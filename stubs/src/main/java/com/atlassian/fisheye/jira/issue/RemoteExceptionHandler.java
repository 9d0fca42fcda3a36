// Stand-in for the host's callback for what each linked server reports during a look-up.
package com.atlassian.fisheye.jira.issue;

import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.fisheye.jira.JiraServer;

public interface RemoteExceptionHandler
{
    void acceptCredentialsRequired(JiraServer jiraServer, CredentialsRequiredException e);

    void acceptException(JiraServer jiraServer, Exception e);
}
