package com.atlassian.fecru.plugin.commithook.jira.commands;

import com.atlassian.fecru.plugin.commithook.api.ErrorMessages;
import com.atlassian.fisheye.jira.issue.JiraIssueService;

import java.util.Set;

public class TransitionCommandHandler extends CommandHandler
{
    @Override
    public void doForProject(JiraIssueService jiraIssueService, CommitCommentCommand command, ErrorMessages errors, Set<String> issueKeys)
    {
        doForEachIssue(jiraIssueService, (cmd, issue, errs) -> issue.transition(getActionText(cmd), extractUsableArguments(cmd.getArguments())[0]),
                command, issueKeys, errors);
    }

    // A hyphen in the command stands for a space in the transition's name: #start-progress is "start progress".
    @Override
    protected String getActionText(CommitCommentCommand command)
    {
        return command.getCommand().replace('-', ' ');
    }
}
