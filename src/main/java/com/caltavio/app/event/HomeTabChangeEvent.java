package com.caltavio.app.event;

/**
 * Asks the home screen to show a tab (0 home .. 3 me).
 */
public class HomeTabChangeEvent {
    private int tabId;

    public HomeTabChangeEvent(int tabId) {
        this.tabId = tabId;
    }

    public int getTabId() {
        return tabId;
    }
}
