package com.galbeto.threefan.event;

/**
 * The filter changed: the ads feed and search reload.
 */
public class AdRefreshEvent {
}
