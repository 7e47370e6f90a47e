package com.galbeto.threefan.event;

/**
 * A new avatar was picked; avatarPath is its local file.
 */
public class UpdateAvatarEvent {
    public final String avatarPath;

    public UpdateAvatarEvent(String avatarPath) {
        this.avatarPath = avatarPath;
    }
}
