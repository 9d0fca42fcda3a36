// Stand-in for an issue on a tracker server: its status and what was done to it, in order, by whom.
package com.atlassian.fisheye.jira;

import com.atlassian.crucible.spi.services.ImpersonationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JiraIssue
{
    /**
     * This stub follows one fixed five-step workflow for every issue, unlike Jira, where each
     * project's configured workflow decides which transitions an issue offers and what status each
     * one leads to.
     */
    private static final Map<String, String> WORKFLOW = Map.of("start progress", "In Progress", "stop progress", "Open",
            "resolve", "Resolved", "close", "Closed", "reopen", "Reopened");

    public final String key;
    public final List<String> history = new ArrayList<String>();
    public String status = "Open";
    private final JiraServer server;

    public JiraIssue(JiraServer server, String key)
    {
        this.server = server;
        this.key = key;
    }

    public JiraServer getJiraServer()
    {
        return server;
    }

    public void addComment(String comment) throws RemoteJiraException
    {
        if (comment.isEmpty())
        {
            throw new RemoteJiraException("A comment can't be empty");
        }
        record("commented: " + comment);
    }

    public void logWork(String timeSpent, String comment) throws RemoteJiraException
    {
        if (!timeSpent.matches("\\d+[wdhm](\\s+\\d+[wdhm])*"))
        {
            throw new RemoteJiraException("Time spent '" + timeSpent + "' is not in w/d/h/m units");
        }
        record("logged " + timeSpent + ": " + comment);
    }

    public void transition(String name, String comment) throws RemoteJiraException
    {
        String next = WORKFLOW.get(name);
        if (next == null)
        {
            throw new RemoteJiraException("The workflow has no transition '" + name + "'");
        }
        status = next;
        record(name + ": " + comment);
    }

    private void record(String what)
    {
        history.add(ImpersonationService.currentUser() + " " + what);
    }
}
