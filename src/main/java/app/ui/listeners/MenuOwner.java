/*
 * Holds the MainActivity a popup menu belongs to, so item handlers can reach it.
 */
package app.ui.listeners;

import com.multitasking.ifbrowser.MainActivity;

/**
 * The activity that built a popup menu; its items apply the owner's menu selection.
 */
public class MenuOwner {
    public final MainActivity activity;

    public MenuOwner(MainActivity activity) {
        this.activity = activity;
    }
}
