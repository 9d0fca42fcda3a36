/*
 * Base class for handlers that apply a commit-comment command to the issues it names.
 * handleCommand walks the command's projects and passes each project's issue-key set to the
 * subclass's doForProject. doForEachIssue is available to subclasses: it looks up each key through
 * JiraIssueService and runs a ServiceAction on each issue it finds. Lookup and action failures
 * become entries in ErrorMessages, worded with the subclass's getActionText.
 */
package com.atlassian.fecru.plugin.commithook.jira.commands;

import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.crucible.spi.services.NotPermittedException;
import com.atlassian.fecru.plugin.commithook.api.ErrorMessages;
import com.atlassian.fecru.plugin.commithook.jira.ErrorUtils;
import com.atlassian.fisheye.jira.JiraIssue;
import com.atlassian.fisheye.jira.JiraServer;
import com.atlassian.fisheye.jira.RemoteJiraException;
import com.atlassian.fisheye.jira.issue.JiraIssueService;
import com.atlassian.fisheye.jira.issue.RemoteExceptionHandler;
import com.atlassian.fisheye.spi.data.ChangesetDataFE;
import com.atlassian.fisheye.spi.data.RepositoryDataFE;
import com.evbevex.fisheye.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommandHandler
{
    private static final Logger LOG = LoggerFactory.getLogger(CommandHandler.class);

    /**
     * By default the whole argument string becomes a single argument; subclasses may override this
     * to split it.
     */
    public String[] extractUsableArguments(String arguments)
    {
        return new String[] {arguments};
    }

    /**
     * Neither repository nor changeset is used here; only the command's project-to-issue grouping
     * drives the loop.
     */
    public void handleCommand(JiraIssueService jiraIssueService, CommitCommentCommand command,
                                RepositoryDataFE repository, ChangesetDataFE changeset, ErrorMessages errors)
    {
        for (String projectKey : command.getProjects())
        {
            Set<String> issueKeys = command.getIssues(projectKey);

            doForProject(jiraIssueService, command, errors, issueKeys);
        }
    }

    public abstract void doForProject(JiraIssueService jiraIssueService, CommitCommentCommand command,
                                ErrorMessages errors, Set<String> issueKeys);

    public void doForEachIssue(final JiraIssueService jiraIssueService, ServiceAction serviceAction, CommitCommentCommand command,
                                  final Set<String> issues, ErrorMessages errors)
    {
        // Carries the display URL of the most recently found issue across iterations, for the
        // error entries built in the catch blocks.
        String serverUrl = null;
        for (final String issueKey : issues)
        {
            final String commandAsString = command.toString();
            final String actionText = getActionText(command);
            final Set<String> issueKeyAsSingleton = Collections.singleton(issueKey);
            // A fresh list for each issue that collects per-server failures reported through the
            // handler rather than thrown.
            final List<Pair<JiraServer, Exception>> exceptions = new ArrayList<Pair<JiraServer, Exception>>();
            try
            {
                // Set when any server needs credentials, so a missing issue is then reported only
                // as an OAuth failure, not also as not found.
                final MutableBoolean oauthErrors = new MutableBoolean(false);
                RemoteExceptionHandler remoteExceptionHandler = new RemoteExceptionHandler() {
                    public void acceptCredentialsRequired(JiraServer jiraServer, CredentialsRequiredException e)
                    {
                        oauthErrors.setValue(true);
                        ErrorUtils.addOauthFailureError(errors, commandAsString, actionText, issueKeyAsSingleton,
                                jiraServer.getDisplayUrl(), e.getAuthorisationURI().toString());
                    }

                    public void acceptException(JiraServer jiraServer, Exception e)
                    {
                        // Permission failures are dropped, so a server that refuses access adds no
                        // unexpected-error entry.
                        if (!(e instanceof NotPermittedException)) {
                            exceptions.add(Pair.newInstance(jiraServer, e));
                        }
                    }
                };

                final JiraIssue issue = jiraIssueService.getJiraIssue(issueKey, remoteExceptionHandler);
                if (issue != null)
                {
                    serverUrl = issue.getJiraServer().getDisplayUrl();
                    serviceAction.execute(command, issue, errors);
                    // The continue skips reporting of the collected exceptions, so failures on
                    // other servers are ignored once any server returns the issue.
                    continue;
                } else if (!oauthErrors.booleanValue())
                {
                    LOG.warn("No issue with key '" + issueKey + "' found in any configured Jira servers");
                    ErrorUtils.addNotFoundError(errors, commandAsString, actionText, issueKey);
                }
                // Runs only when the issue was not found: each collected failure becomes its own
                // entry, so two failing servers give two unexpected-error entries.
                for (Pair<JiraServer, ? extends Exception> exceptionPair : exceptions) {
                    JiraServer jiraServer = exceptionPair.getFirst();
                    Exception e = exceptionPair.getSecond();
                    ErrorUtils.addUnexpectedException(errors, commandAsString, actionText, issueKeyAsSingleton, e.getMessage(),
                        jiraServer.getDisplayUrl());
                }
            }
            catch (CredentialsRequiredException e)
            {
                // Thrown by the lookup or by the ServiceAction; the entry links to the server of
                // the last issue found.
                ErrorUtils.addOauthFailureError(errors, commandAsString, actionText, issueKeyAsSingleton, serverUrl, e.getAuthorisationURI().toString());

            }
            catch (RemoteJiraException e)
            {
                ErrorUtils.addUnexpectedException(errors, commandAsString, actionText, issueKeyAsSingleton, e.getMessage(), serverUrl);
            }
        }
    }

    /**
     * Verb phrase inserted into error messages and templates, such as the action in "unable to %s
     * issues".
     */
    protected abstract String getActionText(CommitCommentCommand command);

    /**
     * The per-issue work run by doForEachIssue; checked exceptions it throws are turned into error
     * entries for that issue rather than stopping the loop.
     */
    public interface ServiceAction
    {
        void execute(CommitCommentCommand command, JiraIssue jiraIssue, ErrorMessages errors)
                throws CredentialsRequiredException, RemoteJiraException;
    }

}
