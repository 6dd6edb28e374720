package app.ui.listeners;

/**
 * Holder for one host row. Fields are public and can be written directly or through the setters.
 */
public class HostEntry {
    public String host;
    public String title;
    public long time;
    public int state;
    public boolean enabled;

    public void setHost(String s) {
        this.host = s;
    }

    public void setTitle(String n) {
        this.title = n;
    }

    public void setTime(long i) {
        this.time = i;
    }

    public void setEnabled(boolean m) {
        enabled = m;
    }
}
