// Stand-in for a linked issue tracker server, in memory: its issues and the users who have authorised access.
package com.atlassian.fisheye.jira;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class JiraServer
{
    public final Map<String, JiraIssue> issues = new LinkedHashMap<String, JiraIssue>();
    public final Collection<String> users;
    private final String displayUrl;

    public JiraServer(String displayUrl, Collection<String> issueKeys, Collection<String> users)
    {
        this.displayUrl = displayUrl;
        this.users = users;
        for (String key : issueKeys)
        {
            issues.put(key, new JiraIssue(this, key));
        }
    }

    public String getDisplayUrl()
    {
        return displayUrl;
    }
}
