package com.galbeto.threefan.event;

/**
 * The VIP subscription was bought.
 */
public class UpgradeSuccessEvent {
}
