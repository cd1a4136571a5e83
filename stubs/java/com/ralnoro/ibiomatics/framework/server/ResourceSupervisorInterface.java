package com.ralnoro.ibiomatics.framework.server;

/**
 * Stand-in for the framework library's ResourceSupervisorInterface: a server-side supervisor of a
 * session's resources. The client code only names the type (a field it never uses), so it has no
 * members here.
 */
public interface ResourceSupervisorInterface
{
}
