/*
 * Turns a commit message into actions on Jira issues. processHook parses the changeset comment
 * into commands. It then runs them while impersonating the commit's author, handing each one to
 * its command type's handler along with the issue service, repository, changeset and error
 * collector. Without a Jira application link, each command instead adds an error to errorMessages,
 * and an unknown author stops everything before parsing.
 */
package com.atlassian.fecru.plugin.commithook.jira;

import com.atlassian.crucible.spi.data.UserData;
import com.atlassian.crucible.spi.services.ImpersonationService;
import com.atlassian.crucible.spi.services.Operation;
import com.atlassian.fecru.plugin.commithook.api.CommitHook;
import com.atlassian.fecru.plugin.commithook.api.ErrorMessages;
import com.atlassian.fecru.plugin.commithook.jira.commands.CommitCommentCommand;
import com.atlassian.fecru.plugin.commithook.jira.commands.CommitCommentParser;
import com.atlassian.fisheye.jira.JiraServerService;
import com.atlassian.fisheye.jira.issue.JiraIssueService;
import com.atlassian.fisheye.spi.data.ChangesetDataFE;
import com.atlassian.fisheye.spi.data.RepositoryDataFE;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Commithook implementation that performs actions on JIRA issues in response to commit messages.
 */
@Component
public class JIRACommitHook implements CommitHook {
    private static final Logger LOG = LoggerFactory.getLogger(JIRACommitHook.class);

    private final JiraIssueService jiraIssueService;
    private final JiraServerService jiraServerService;
    private final CommitCommentParser commitCommentParser;
    private final ImpersonationService impersonationService;

    @Autowired
    public JIRACommitHook(JiraIssueService jiraIssueService, JiraServerService jiraServerService, CommitCommentParser commitCommentParser, ImpersonationService impersonationService) {
        this.jiraIssueService = jiraIssueService;
        this.jiraServerService = jiraServerService;
        this.commitCommentParser = commitCommentParser;
        this.impersonationService = impersonationService;
    }

    /**
     * Hands back the COMMAND_PATTERN constant of CommitCommentParser as this hook's syntax
     * pattern.
     */
    public Pattern getSyntaxPattern() {
        return CommitCommentParser.COMMAND_PATTERN;
    }

    public void processHook(final ChangesetDataFE changeset, final RepositoryDataFE repository,
                            final UserData user, final ErrorMessages errorMessages, Matcher invocation) {
        // A null user means the author could not be resolved, so the method only logs a warning
        // and parses and runs no commands.
        if (user == null) {
            LOG.warn(String.format("Unable to determine author for changeset %s in repository %s - no Jira actioning will occur", changeset.getCsid(), repository.getName()));
            return;
        }
        // The link check and the parsing run once, outside the impersonated block, so every
        // command in the loop sees the same link status.
        final boolean hasApplink = jiraServerService.hasJiraApplicationLink();
        final List<CommitCommentCommand> commands = commitCommentParser.parseCommitComment(changeset.getComment());
        // Commands run under the commit author's user name, so the handlers act as that user.
        impersonationService.doAsUser(PluginMetadata.PLUGIN_ID, user.getUserName(), new Operation<Void, RuntimeException>() {
            @Override
            public Void perform() {
                for (CommitCommentCommand command : commands) {
                    if (hasApplink) {
                        command.getCommandType().getHandler().handleCommand(jiraIssueService, command, repository, changeset, errorMessages);
                    } else {
                        // The command's own text goes into the error, so each skipped command is
                        // reported separately.
                        ErrorUtils.addNoJiraApplinkError(errorMessages, command.toString());
                    }
                }
                return null;
            }
        });
    }
}
