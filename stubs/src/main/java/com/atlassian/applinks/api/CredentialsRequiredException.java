// Stand-in for the application link's error when the user has not authorised access to a linked server.
package com.atlassian.applinks.api;

import java.net.URI;

public class CredentialsRequiredException extends Exception
{
    private final URI authorisationURI;

    public CredentialsRequiredException(URI authorisationURI)
    {
        this.authorisationURI = authorisationURI;
    }

    public URI getAuthorisationURI()
    {
        return authorisationURI;
    }
}
