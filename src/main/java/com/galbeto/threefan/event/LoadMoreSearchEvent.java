package com.galbeto.threefan.event;

/**
 * The search pager reached its end: load the next page.
 */
public class LoadMoreSearchEvent {
}
