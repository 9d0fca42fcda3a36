// Stand-in for the host server: loads the plug-in over the host's services and runs its commit hook on a commit message.
package com.atlassian.fisheye;

import com.atlassian.crucible.spi.data.UserData;
import com.atlassian.crucible.spi.services.ImpersonationService;
import com.atlassian.fecru.plugin.commithook.api.CommitHook;
import com.atlassian.fisheye.jira.JiraIssue;
import com.atlassian.fisheye.jira.JiraServer;
import com.atlassian.fisheye.jira.JiraServerService;
import com.atlassian.fisheye.jira.issue.JiraIssueService;
import com.atlassian.fisheye.spi.data.ChangesetDataFE;
import com.atlassian.fisheye.spi.data.RepositoryDataFE;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class CommitHookRunner
{
    private static final VelocityEngine VELOCITY = new VelocityEngine();

    static
    {
        VELOCITY.setProperty("resource.loader", "class");
        VELOCITY.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
        VELOCITY.init();
    }

    public static CommitHook load(JiraServerService jiraServerService, JiraIssueService jiraIssueService)
    {
        GenericApplicationContext host = new GenericApplicationContext();
        host.getBeanFactory().registerSingleton("jiraServerService", jiraServerService);
        host.getBeanFactory().registerSingleton("jiraIssueService", jiraIssueService);
        host.getBeanFactory().registerSingleton("impersonationService", new ImpersonationService());
        host.refresh();
        return new ClassPathXmlApplicationContext(new String[] {"META-INF/spring/plugin-context.xml"}, host).getBean(CommitHook.class);
    }

    public static String render(String template, Map<String, Object> context)
    {
        StringWriter out = new StringWriter();
        VELOCITY.getTemplate(template).merge(new VelocityContext(context), out);
        return out.toString().trim();
    }

    // args: the servers file (a line a server: name = display URL; issue keys; users who have authorised access), the author
    public static void main(String[] args) throws Exception
    {
        List<JiraServer> servers = new ArrayList<JiraServer>();
        for (String line : Files.readAllLines(Path.of(args[0])))
        {
            if (!line.isBlank() && !line.startsWith("#"))
            {
                String[] fields = line.substring(line.indexOf('=') + 1).split(";");
                servers.add(new JiraServer(fields[0].trim(), words(fields[1]), words(fields[2])));
            }
        }
        String message = new String(System.in.readAllBytes(), StandardCharsets.UTF_8);
        JiraServerService jiraServerService = new JiraServerService(servers);
        CommitHook hook = load(jiraServerService, new JiraIssueService(jiraServerService));
        Matcher invocation = hook.getSyntaxPattern().matcher(message);
        if (!invocation.find())
        {
            System.out.println("The commit message holds no command.");
            return;
        }
        hook.processHook(new ChangesetDataFE("1", message), new RepositoryDataFE("repository"), args.length > 1 ? new UserData(args[1]) : null,
                (command, html, plaintext, log, context) -> System.out.println(command + "\n    " + render(plaintext, context)), invocation);
        for (JiraServer server : servers)
        {
            for (JiraIssue issue : server.issues.values())
            {
                System.out.println(issue.key + " [" + issue.status + "] " + issue.history);
            }
        }
    }

    private static List<String> words(String field)
    {
        return Arrays.asList(field.trim().split("[,\\s]+"));
    }
}
