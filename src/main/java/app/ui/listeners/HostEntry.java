/*
 * Mutable record of one host entry: a host name, a title, a time value, an integer state code and
 * an enabled flag. Every field is public, and state has no setter.
 */
package app.ui.listeners;

public class HostEntry {
    public String host;
    public String title;
    public long time;
    public int state;
    public boolean enabled;

    public void setHost(String host) {
        this.host = host;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
