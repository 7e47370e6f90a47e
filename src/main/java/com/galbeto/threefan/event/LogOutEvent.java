package com.galbeto.threefan.event;

/**
 * The session ended (token refresh failed): log out.
 */
public class LogOutEvent {
}
