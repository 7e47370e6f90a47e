package com.galbeto.threefan.event;

/**
 * The access token was refreshed and saved.
 */
public class RefreshTokenEvent {
}
