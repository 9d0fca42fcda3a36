/*
 * Handles time commands: splits the arguments into time spent and a work-log comment, then logs
 * that work on each issue key of a project.
 */
package com.atlassian.fecru.plugin.commithook.jira.commands;

import com.atlassian.fecru.plugin.commithook.api.ErrorMessages;
import com.atlassian.fisheye.jira.issue.JiraIssueService;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeCommandHandler extends CommandHandler
{
    // The first word and any duration words after it are the time spent; the rest is the work log's comment.
    private static final Pattern TIME_SPENT = Pattern.compile("(\\S*(?:\\s+\\d+[wdhm](?!\\S))*)\\s*(.*)");

    @Override
    public String[] extractUsableArguments(String arguments)
    {
        Matcher m = TIME_SPENT.matcher(arguments);
        // matches must run before group can be read; for "1w 2d 4h 30m fixed it" it gives "1w 2d
        // 4h 30m" and "fixed it", and for "soon" it gives "soon" and "".
        m.matches();
        return new String[] {m.group(1), m.group(2)};
    }

    @Override
    public void doForProject(JiraIssueService jiraIssueService, CommitCommentCommand command, ErrorMessages errors, Set<String> issueKeys)
    {
        // Splitting once outside the lambda hands every issue the same two strings.
        final String[] arguments = extractUsableArguments(command.getArguments());
        doForEachIssue(jiraIssueService, (cmd, issue, errs) -> issue.logWork(arguments[0], arguments[1]), command, issueKeys, errors);
    }

    @Override
    protected String getActionText(CommitCommentCommand command)
    {
        return "log work on";
    }
}
