package com.galbeto.threefan.event;

/**
 * The new-likes counter changed.
 */
public class RefreshNewPointEvent {
}
