// Stand-in for the host's unit of work that runs as another user.
package com.atlassian.crucible.spi.services;

public interface Operation<T, E extends Throwable>
{
    T perform() throws E;
}
