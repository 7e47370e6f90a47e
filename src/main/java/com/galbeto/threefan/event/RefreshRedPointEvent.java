package com.galbeto.threefan.event;

import com.galbeto.threefan.config.MenuItemEnum;

/**
 * Redraw the red point of a main-screen tab.
 */
public class RefreshRedPointEvent {
    public final MenuItemEnum menuItem;

    public RefreshRedPointEvent(MenuItemEnum menuItem) {
        this.menuItem = menuItem;
    }
}
