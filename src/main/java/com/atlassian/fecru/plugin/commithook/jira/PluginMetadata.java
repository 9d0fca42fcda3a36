/*
 * Holds the plug-in's identifier string as a shared constant.
 */
package com.atlassian.fecru.plugin.commithook.jira;

public class PluginMetadata
{
    public static final String PLUGIN_ID = "com.atlassian.fecru.plugin.commithook.jira";
}
