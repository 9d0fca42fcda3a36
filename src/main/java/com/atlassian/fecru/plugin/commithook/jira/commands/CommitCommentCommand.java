/*
 * Value object for one parsed command: the issue keys it names, the command word and its argument
 * text, with helpers that group the keys by project and choose a CommandType.
 */
package com.atlassian.fecru.plugin.commithook.jira.commands;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class CommitCommentCommand
{
    private final List<String> issueKeys;
    private final String command;
    private final String arguments;

    public CommitCommentCommand(List<String> issueKeys, String command, String arguments)
    {
        this.issueKeys = issueKeys;
        this.command = command;
        this.arguments = arguments;
    }

    public String getCommand()
    {
        return command;
    }

    public String getArguments()
    {
        return arguments;
    }

    public CommandType getCommandType()
    {
        // Case is ignored, and any word other than comment or time is taken as a transition name,
        // so #resolve and #fly both give TRANSITION.
        return command.equalsIgnoreCase("comment") ? CommandType.COMMENT
                : command.equalsIgnoreCase("time") ? CommandType.TIME : CommandType.TRANSITION;
    }

    public Set<String> getProjects()
    {
        // LinkedHashSet keeps projects in first-seen order and drops repeats: keys PRJ-1, ABC-7,
        // PRJ-2 give PRJ, ABC.
        return issueKeys.stream().map(CommitCommentCommand::projectOf).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public Set<String> getIssues(String projectKey)
    {
        return issueKeys.stream().filter(key -> projectOf(key).equals(projectKey)).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static String projectOf(String issueKey)
    {
        // The project is everything before the last hyphen: PRJ-12 gives PRJ, and A-B-3 gives A-B.
        return issueKey.substring(0, issueKey.lastIndexOf('-'));
    }

    @Override
    public String toString()
    {
        // trim drops the trailing space left by empty arguments: keys PRJ-2, command comment and
        // arguments "" give "PRJ-2 #comment".
        return (String.join(", ", issueKeys) + " #" + command + " " + arguments).trim();
    }
}
