/*
 * Maps each command kind to one handler instance, created once with the enum constants, so every
 * command of a kind shares that handler.
 */
package com.atlassian.fecru.plugin.commithook.jira.commands;

public enum CommandType
{
    COMMENT(new CommentCommandHandler()),
    TIME(new TimeCommandHandler()),
    TRANSITION(new TransitionCommandHandler());

    private final CommandHandler handler;

    CommandType(CommandHandler handler)
    {
        this.handler = handler;
    }

    public CommandHandler getHandler()
    {
        return handler;
    }
}
