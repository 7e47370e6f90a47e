package com.galbeto.threefan.event;

/**
 * An ad was edited.
 */
public class EditAdSuccessEvent {
}
