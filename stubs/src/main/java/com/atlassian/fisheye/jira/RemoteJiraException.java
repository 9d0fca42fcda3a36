// Stand-in for the issue tracker's refusal, carrying its reason.
package com.atlassian.fisheye.jira;

public class RemoteJiraException extends Exception
{
    public RemoteJiraException(String message)
    {
        super(message);
    }
}
