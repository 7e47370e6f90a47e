package com.galbeto.threefan.event;

/**
 * A verification photo was uploaded: verification is pending.
 */
public class VerifyEvent {
}
