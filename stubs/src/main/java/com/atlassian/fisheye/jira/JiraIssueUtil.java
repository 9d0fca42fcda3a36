// Stand-in for the host's issue key syntax: group 1 is a key such as PRJ-12.
package com.atlassian.fisheye.jira;

import java.util.regex.Pattern;

public class JiraIssueUtil
{
    public static final Pattern JIRA_ISSUE_PATTERN = Pattern.compile("\\b([A-Z][A-Z0-9_]+-\\d+)\\b");
}
