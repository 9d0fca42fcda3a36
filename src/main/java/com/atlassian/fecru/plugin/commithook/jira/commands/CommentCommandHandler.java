/*
 * Handles comment commands by adding the command's first usable argument as a comment on each
 * issue key given for a project, through the per-issue loop of CommandHandler.
 */
package com.atlassian.fecru.plugin.commithook.jira.commands;

import com.atlassian.fecru.plugin.commithook.api.ErrorMessages;
import com.atlassian.fisheye.jira.issue.JiraIssueService;

import java.util.Set;

public class CommentCommandHandler extends CommandHandler
{
    @Override
    public void doForProject(JiraIssueService jiraIssueService, CommitCommentCommand command, ErrorMessages errors, Set<String> issueKeys)
    {
        // The arguments are split inside the lambda, once per issue, whereas the time handler
        // splits them once before looping.
        doForEachIssue(jiraIssueService, (cmd, issue, errs) -> issue.addComment(extractUsableArguments(cmd.getArguments())[0]),
                command, issueKeys, errors);
    }

    @Override
    protected String getActionText(CommitCommentCommand command)
    {
        return "comment on";
    }
}
