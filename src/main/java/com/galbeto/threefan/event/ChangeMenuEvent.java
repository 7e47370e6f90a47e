package com.galbeto.threefan.event;

/**
 * Switch the main screen to the tab whose nav view has this id.
 */
public class ChangeMenuEvent {
    public final int menuId;

    public ChangeMenuEvent(int menuId) {
        this.menuId = menuId;
    }
}
