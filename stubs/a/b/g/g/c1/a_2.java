// A stand-in for the support library's popup-menu item-click listener
// (android.support.v7.widget.PopupMenu.OnMenuItemClickListener, obfuscated as a.b.g.g.c1.a_2),
// written for this project; the real one cannot be put on a Maven class path here.
// It extends the framework's listener so it can be set on android.widget.PopupMenu.
package a.b.g.g.c1;

import android.view.MenuItem;
import android.widget.PopupMenu;

public interface a_2 extends PopupMenu.OnMenuItemClickListener {
    @Override
    boolean onMenuItemClick(MenuItem item);
}
