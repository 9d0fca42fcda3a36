/*
 * Builds error entries for commit-comment commands and records them in an ErrorMessages
 * collection. Each public add method puts the template variables into a context map and picks an
 * optional log message, then hands both to addError. addError turns one template name into an HTML
 * and a plain-text template path. getJiraServerLink trims an issue-browse URL back to the server
 * base so it can be used as a link.
 */
package com.atlassian.fecru.plugin.commithook.jira;

import com.atlassian.fecru.plugin.commithook.api.ErrorMessages;
import com.atlassian.fecru.plugin.commithook.util.MapBuilder;
import com.evbevex.crucible.util.HelpUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Convenience methods to generate common errors
 */
public class ErrorUtils
{
    /**
     * Resolved once when the class loads, and passed to the OAuth failure template as
     * oauthDocLink.
     */
    public static final String OAUTH_HELP_LINK = HelpUtil.getFishEyeHelpPath("fisheye.user.profile.oauth");
    /**
     * The template names are not full paths; addError places each one under both the html and the
     * plaintext template folders and adds ".vm".
     */
    public static final String UNEXPECTED_ERROR_TEMPLATE = "unexpectedError";
    public static final String NO_JIRA_APPLINK_TEMPLATE = "noJiraApplink";
    public static final String ISSUE_NOT_FOUND_TEMPLATE = "issueNotFound";
    /**
     * Context key under which addUnexpectedException stores the exception text for the template.
     */
    public static final String CONTEXT_ERROR_MSG = "errorMessage";

    public static void addOauthFailureError(ErrorMessages errors, String command, String action, Collection<String> issueKeys, String jiraServerUrl, String oauthLink)
    {
        // The log message joins the keys with ", ", so action "update" with keys A-1 and B-2 reads
        // "unable to update issues A-1, B-2 because...".
        addError(errors, command, "oauthFailure", String.format("Fisheye was unable to %s issues %s because authentication with the Jira server failed.", action, StringUtils.join(issueKeys, ", ")),
                MapBuilder.<String, Object>builder()
                        .put("action", action)
                        .put("issueKeys", issueKeys)
                        .put("jiraServerLink", getJiraServerLink(jiraServerUrl))
                        .put("oauthLink", oauthLink)
                        .put("oauthDocLink", OAUTH_HELP_LINK)
                        .build());
    }
    
    public static void addNoJiraApplinkError(ErrorMessages errors, String command)
    {
        // No log message is given, and the template receives an empty context.
        addError(errors, command, NO_JIRA_APPLINK_TEMPLATE, null, new HashMap<String, Object>());
    }

    public static void addUnexpectedException(ErrorMessages errors, String command, String action, Collection<String> issueKeys, String errorMessage, String jiraServerUrl)
    {
        // The log message is null here, so the error text reaches the output only through the
        // template context.
        addError(errors, command, UNEXPECTED_ERROR_TEMPLATE, null,
                MapBuilder.<String, Object>builder()
                    .put("action", action)
                    .put("issueKeys", issueKeys)
                    .put(CONTEXT_ERROR_MSG, errorMessage)
                    .put("jiraServerLink", getJiraServerLink(jiraServerUrl))
                    .build());
    }

    public static void addNotFoundError(ErrorMessages errors, String command, String action, String issueKey)
    {
        addError(errors, command, ISSUE_NOT_FOUND_TEMPLATE, "Jira issue not found: " + issueKey,
                MapBuilder.<String, Object>builder()
                    .put("action", action)
                    .put("issueKey", issueKey)
                    .build());
    }

    /**
     * Cuts at the last "/browse/", so a value ending in "/browse/KEY-1" keeps only the part before
     * it; a value without "/browse/" is returned unchanged.
     */
    public static String getJiraServerLink(String projectUri)
    {
        return projectUri.contains("/browse/")
                ? projectUri.substring(0, projectUri.lastIndexOf("/browse/"))
                : projectUri;
    }

    public static void addError(ErrorMessages errors, String command, String templateName, String logMessage, Map<String, Object> context)
    {
        // The same template name is used for both output formats, so every template needs an HTML
        // and a plain-text file.
        errors.add(command,
                "/fecru-jiracommithook-templates/html/" + templateName + ".vm",
                "/fecru-jiracommithook-templates/plaintext/" + templateName + ".vm",
                logMessage, context);
    }
}
