package com.ralnoro.ibiomatics.datadefexplorer.client;

import javax.swing.JPanel;

/** SKELETON */
public class AboutPanel extends JPanel
{
}
