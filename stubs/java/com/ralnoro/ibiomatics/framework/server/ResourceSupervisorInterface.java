package com.ralnoro.ibiomatics.framework.server;

/** SKELETON */
public interface ResourceSupervisorInterface
{
}
