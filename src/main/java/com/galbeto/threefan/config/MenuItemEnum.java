package com.galbeto.threefan.config;

/**
 * The tabs of the main screen, each with its own red point.
 */
public enum MenuItemEnum {
    AD, SEARCH, MESSAGE, ME
}
