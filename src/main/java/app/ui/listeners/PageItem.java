/*
 * A plain mutable record of one Pages tile. The constructor takes a boxed Boolean and treats null
 * as false, so callers may pass a flag that was never set.
 */
package app.ui.listeners;

/**
 * One tile of Pages: an open page in the page grid and list, or a home shortcut. The fields follow
 * the shortcut keys Name, URL, Path, Host, Cap; selected marks the tile in select mode.
 */
public class PageItem {
    public String name;
    public String url;
    public String path;
    public String host;
    public String caption;
    public boolean selected;

    public PageItem(String name, String url, String path, String host, String caption, Boolean selected) {
        this.name = name;
        this.url = url;
        this.path = path;
        this.host = host;
        this.caption = caption;
        this.selected = selected != null && selected;
    }
}
