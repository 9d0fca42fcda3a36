// Stand-in for the host's permission denial.
package com.atlassian.crucible.spi.services;

public class NotPermittedException extends Exception
{
}
