package com.galbeto.threefan.event;

/**
 * A new ad was published.
 */
public class PublishAdEvent {
}
