package com.galbeto.threefan.config;

/**
 * The tab of the main screen whose red point a RefreshRedPointEvent refreshes.
 */
public enum MenuItemEnum {
    MESSAGE
}
