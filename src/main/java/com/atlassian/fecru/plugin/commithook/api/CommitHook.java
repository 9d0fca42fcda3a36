/*
 * Contract for a commit hook: getSyntaxPattern gives the syntax it reacts to, and processHook acts
 * on a changeset, reporting problems through ErrorMessages.
 */
package com.atlassian.fecru.plugin.commithook.api;

import com.atlassian.crucible.spi.data.UserData;
import com.atlassian.fisheye.spi.data.ChangesetDataFE;
import com.atlassian.fisheye.spi.data.RepositoryDataFE;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface CommitHook
{
    Pattern getSyntaxPattern();

    void processHook(ChangesetDataFE changeset, RepositoryDataFE repository, UserData user, ErrorMessages errorMessages, Matcher invocation);
}
