/*
 * Collects each error as a command, HTML and plain-text templates, log text and a template
 * context.
 */
package com.atlassian.fecru.plugin.commithook.api;

import java.util.Map;

public interface ErrorMessages
{
    void add(String command, String htmlTemplate, String plaintextTemplate, String logMessage, Map<String, Object> context);
}
