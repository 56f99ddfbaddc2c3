package com.fenlevan.videomaker.ui;

/**
 * Shared by the editor's strips: source 1 is the tool bar (value = the icon id), 2 the frame strip
 * and 7 the sticker strip (value = the position).
 */
public interface NavigationItemListener {
    void onNavigationItemClick(int source, int value);
}
