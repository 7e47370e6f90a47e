package com.galbeto.threefan.event;

/**
 * The daily coin sign-in succeeded; the stored coin balance changed.
 */
public class SignInCoinsEvent {
}
