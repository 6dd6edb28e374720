/*
 * Plain mutable holder for an active flag, path, summary, title and url.
 */
package app.ui.listeners;

public class Record {
    public boolean active;
    public String path;
    public String summary;
    public String title;
    public String url;
}
