package com.ralnoro.actionprovider;

/** Stand-in for the action provider library: SKELETON. */
public class SwingActionProvider
{
}
