/*
 * Turns a commit message into commands aimed at issues. Each line is scanned for runs of issue
 * keys joined only by optional commas and whitespace. The text after a run, up to the next
 * separate key or the line end, is searched for hashtag commands, each yielding a result with the
 * run's keys, its name and its trimmed argument text.
 */
package com.atlassian.fecru.plugin.commithook.jira.commands;

import com.atlassian.fisheye.jira.JiraIssueUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component
public class CommitCommentParser
{
    /**
     * The first character after the hash must be a letter, so "#in-progress" gives "in-progress"
     * and "#5" gives nothing.
     */
    public static final Pattern COMMAND_PATTERN = Pattern.compile("#([A-Za-z][A-Za-z\\-]*)");

    public List<CommitCommentCommand> parseCommitComment(String comment)
    {
        // Handles both Unix and Windows line endings, so keys and commands never carry over from
        // one line to the next.
        final String[] lines = comment.split("\r?\n");
        final List<CommitCommentCommand> results = new ArrayList<CommitCommentCommand>();

        for (String line : lines)
        {
            Matcher m = JiraIssueUtil.JIRA_ISSUE_PATTERN.matcher(line);

            int pos = 0;
            while (pos < line.length())
            {
                final boolean matchedIssueKeys = m.find(pos);

                if (!matchedIssueKeys)
                    break;

                final List<String> issueKeys = new ArrayList<String>();
                issueKeys.add(m.group(1));
                pos = m.end(1);
                int end = line.length();

                // collect further issue keys separated only by an optional comma and whitespace
                while (m.find())
                {
                    if (!line.substring(pos, m.start(1)).matches(",?\\s*"))
                    {
                        // A key preceded by other text ends this run; for "A-1 #close B-2
                        // #reopen", if both match as keys, A-1 gets only " #close ".
                        end = m.start();
                        break;
                    }
                    else
                    {
                        issueKeys.add(m.group(1));
                        pos = m.end(1);
                    }
                }

                final Matcher m2 = COMMAND_PATTERN.matcher(line.substring(pos, end));

                if (m2.find())
                {
                    String command = m2.group(1);

                    // The command matcher's offsets are relative to the substring, so pos is added
                    // back.
                    int commandStart = pos + m2.end(1);

                    while (m2.find())
                    {
                        // Each command's text stops where the next hash begins, and every result
                        // from one run shares the same key list.
                        results.add(new CommitCommentCommand(issueKeys, command, line.substring(commandStart, pos + m2.start()).trim()));
                        command = m2.group(1);
                        commandStart = pos + m2.end(1);
                    }
                    results.add(new CommitCommentCommand(issueKeys, command, line.substring(commandStart, end).trim()));
                }

                // Restarts at the key that ended the run, so find(pos) matches it again as the
                // start of a new run.
                pos = end;
            }
        }

        return results;
    }
}
