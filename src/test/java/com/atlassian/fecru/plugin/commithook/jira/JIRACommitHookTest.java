/*
 * Runs the hook end to end over two in-memory tracker servers and checks what each issue records
 * and which errors reach the recorder. Each commit builds its hook through CommitHookRunner.load
 * with the servers current at that moment, so a test that replaces servers must do so before
 * committing. Errors are flattened into strings of template name, command text and context map,
 * which the assertions compare in reporting order.
 */
package com.atlassian.fecru.plugin.commithook.jira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.crucible.spi.data.UserData;
import com.atlassian.crucible.spi.services.NotPermittedException;
import com.atlassian.fecru.plugin.commithook.api.CommitHook;
import com.atlassian.fecru.plugin.commithook.api.ErrorMessages;
import com.atlassian.fecru.plugin.commithook.jira.commands.CommitCommentParser;
import com.atlassian.fisheye.CommitHookRunner;
import com.atlassian.fisheye.jira.JiraIssue;
import com.atlassian.fisheye.jira.JiraServer;
import com.atlassian.fisheye.jira.JiraServerService;
import com.atlassian.fisheye.jira.RemoteJiraException;
import com.atlassian.fisheye.jira.issue.JiraIssueService;
import com.atlassian.fisheye.jira.issue.RemoteExceptionHandler;
import com.atlassian.fisheye.spi.data.ChangesetDataFE;
import com.atlassian.fisheye.spi.data.RepositoryDataFE;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class JIRACommitHookTest
{
    /**
     * main holds PRJ and ABC issues and lets alice and bob act; other holds only OTH-1 and lets
     * only bob act, so alice on OTH-1 meets an authorisation error.
     */
    private final JiraServer main = new JiraServer("http://localhost:8080", List.of("PRJ-1", "PRJ-2", "ABC-7"), List.of("alice", "bob"));
    private final JiraServer other = new JiraServer("http://localhost:8081/t", List.of("OTH-1"), List.of("bob"));
    /**
     * Not final, so a test can swap in an empty service before it commits.
     */
    private JiraServerService servers = new JiraServerService(List.of(main, other));
    /**
     * Filled by the recorder in reporting order; JUnit makes a fresh instance for each test, so
     * each starts empty.
     */
    private final List<String> errors = new ArrayList<String>();

    // Records each error as "template command context", after rendering both its templates with the context.
    private final ErrorMessages recorder = (command, html, plaintext, log, context) -> {
        for (String template : List.of(html, plaintext))
        {
            String text = CommitHookRunner.render(template, context);
            // No $ left means every template variable was filled from the context.
            assertFalse(text, text.contains("$"));
            for (Object value : context.values())
            {
                // Each context value, with collections joined by comma and space, must appear in
                // both rendered texts; the cast expects values to be strings or string
                // collections.
                assertTrue(text, text.contains(value instanceof Collection ? String.join(", ", (Collection<String>) value) : (String) value));
            }
        }
        // The regex strips the template path up to its last slash and the .vm suffix, so a path
        // such as x/y/oauthFailure.vm leaves oauthFailure.
        errors.add(plaintext.replaceAll(".*/|\\.vm", "") + " " + command + " " + context);
    };

    private void commit(String author, String message)
    {
        commit(author, message, new JiraIssueService(servers));
    }

    private void commit(String author, String message, JiraIssueService jiraIssueService)
    {
        // A fresh hook for each commit picks up the current servers and issue service.
        CommitHook hook = CommitHookRunner.load(servers, jiraIssueService);
        // A null author becomes a null user, which doesNothingWithoutAuthor relies on.
        hook.processHook(new ChangesetDataFE("1", message), new RepositoryDataFE("repository"), author == null ? null : new UserData(author),
                recorder, hook.getSyntaxPattern().matcher(message));
    }

    private JiraIssue issue(String key)
    {
        // Keys starting with OTH live on other and all others on main; a key on neither gives
        // null.
        return (key.startsWith("OTH") ? other : main).issues.get(key);
    }

    @Test
    public void commentsOnEachIssueAsTheAuthor()
    {
        // Two keys before one command: both issues get the comment, recorded under the author
        // current during the call.
        commit("alice", "PRJ-1, ABC-7 #comment fixed the build");
        assertEquals(List.of("alice commented: fixed the build"), issue("PRJ-1").history);
        assertEquals(List.of("alice commented: fixed the build"), issue("ABC-7").history);
        assertEquals(List.of(), errors);
    }

    @Test
    public void logsTimeSpentWithComment()
    {
        // All four duration words go to time spent, and the rest becomes the comment.
        commit("alice", "PRJ-1 #time 1w 2d 4h 30m fixed it");
        assertEquals(List.of("alice logged 1w 2d 4h 30m: fixed it"), issue("PRJ-1").history);
        assertEquals(List.of(), errors);
    }

    @Test
    public void transitionsEachIssue()
    {
        // The hyphen in #start-progress becomes a space, and the second line carries its own key
        // and command.
        commit("bob", "PRJ-1 #start-progress on it\nOTH-1 #resolve");
        assertEquals("In Progress", issue("PRJ-1").status);
        assertEquals(List.of("bob start progress: on it"), issue("PRJ-1").history);
        assertEquals("Resolved", issue("OTH-1").status);
        assertEquals(List.of(), errors);
    }

    @Test
    public void reportsEachCommandWithoutLinkedTracker()
    {
        // With no linked servers each command in the message is reported once with an empty
        // context, and no issue changes.
        servers = new JiraServerService(List.of());
        commit("bob", "PRJ-1 #comment done #resolve");
        assertEquals(List.of("noJiraApplink PRJ-1 #comment done {}", "noJiraApplink PRJ-1 #resolve {}"), errors);
        assertEquals(List.of(), issue("PRJ-1").history);
    }

    @Test
    public void reportsUnknownKey()
    {
        // PRJ-9 is on no server, so the error names the action and that one key.
        commit("bob", "PRJ-9 #close");
        assertEquals(List.of("issueNotFound PRJ-9 #close {action=close, issueKey=PRJ-9}"), errors);
    }

    @Test
    public void reportsServerNotAuthorised()
    {
        // alice may not use other, so the error carries that server's link, its authorise address
        // and a help link, and OTH-1 stays Open.
        commit("alice", "OTH-1 #resolve");
        assertEquals(List.of("oauthFailure OTH-1 #resolve {action=resolve, issueKeys=[OTH-1], jiraServerLink=http://localhost:8081/t, "
                + "oauthLink=http://localhost:8081/t/oauth/authorize, oauthDocLink=http://localhost/help/fisheye.user.profile.oauth}"), errors);
        assertEquals("Open", issue("OTH-1").status);
    }

    @Test
    public void reportsTrackerRefusals()
    {
        // Each line is refused by the tracker: an empty comment, a time spent not in units, and a
        // transition the workflow lacks; each refusal is reported and nothing is recorded.
        commit("bob", "PRJ-2 #comment\nPRJ-2 #time soon\nPRJ-2 #fly");
        String[] expected = {"#comment {action=comment on, issueKeys=[PRJ-2], errorMessage=A comment can't be empty",
                "#time soon {action=log work on, issueKeys=[PRJ-2], errorMessage=Time spent 'soon' is not in",
                "#fly {action=fly, issueKeys=[PRJ-2], errorMessage=The workflow has no transition 'fly'"};
        assertEquals(expected.length, errors.size());
        for (int i = 0; i < expected.length; i++)
        {
            // Only prefixes are checked with startsWith, so context entries after errorMessage are
            // not pinned down.
            assertTrue(errors.get(i), errors.get(i).startsWith("unexpectedError PRJ-2 " + expected[i]));
        }
        assertEquals(List.of(), issue("PRJ-2").history);
    }

    @Test
    public void doesNothingWithoutAuthor()
    {
        // Without an author no command runs and no error is reported.
        commit(null, "PRJ-1 #comment x");
        assertEquals(List.of(), issue("PRJ-1").history);
        assertEquals(List.of(), errors);
    }

    @Test
    public void parsesKeyGroupsAndCommands()
    {
        // As expected here, keys separated only by commas or spaces stay with the command that
        // follows them and with later commands on that line; OTH-1, separated by other words, is
        // dropped, a line with no command yields nothing, and \r\n counts as a line break.
        assertEquals("[PRJ-1, PRJ-2, ABC-7 #comment done, PRJ-1, PRJ-2, ABC-7 #resolve, PRJ-3 #time 1h, PRJ-5 #close]",
                new CommitCommentParser().parseCommitComment("PRJ-1, PRJ-2 ABC-7 #comment done #resolve\r\n"
                        + "see OTH-1 and PRJ-3 #time 1h\nPRJ-4 no command\nPRJ-5 #close").toString());
    }

    @Test
    public void reportsServerFailuresOnlyForIssuesNotFound()
    {
        // Before each look-up the override reports a failure from other: a remote error for PRJ
        // keys and a permission denial for all others.
        commit("bob", "PRJ-1, PRJ-9 #comment x\nOTH-9 #comment y", new JiraIssueService(servers)
        {
            @Override
            public JiraIssue getJiraIssue(String issueKey, RemoteExceptionHandler handler)
            {
                handler.acceptException(other, issueKey.startsWith("PRJ") ? new RemoteJiraException("down") : new NotPermittedException());
                return super.getJiraIssue(issueKey, handler);
            }
        });
        // PRJ-1 is found, so its server failure goes unreported; PRJ-9 is not found and gives both
        // issueNotFound and the remote error, while the permission denial for OTH-9 adds nothing
        // beyond issueNotFound.
        assertEquals(List.of("bob commented: x"), issue("PRJ-1").history);
        assertEquals(List.of("issueNotFound PRJ-1, PRJ-9 #comment x {action=comment on, issueKey=PRJ-9}",
                "unexpectedError PRJ-1, PRJ-9 #comment x {action=comment on, issueKeys=[PRJ-9], errorMessage=down, jiraServerLink=http://localhost:8081/t}",
                "issueNotFound OTH-9 #comment y {action=comment on, issueKey=OTH-9}"), errors);
    }

    @Test
    public void serverLinkCutsFromLastBrowse()
    {
        // The link is cut at the last /browse, so an earlier /browse stays, and a URL without
        // /browse comes back whole.
        assertEquals("http://h/a/browse/b", ErrorUtils.getJiraServerLink("http://h/a/browse/b/browse/PRJ-1"));
        assertEquals("http://h/a", ErrorUtils.getJiraServerLink("http://h/a"));
    }
}
