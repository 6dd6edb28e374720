/*
 * A mutable record of one gallery entry; GallaryA gives folders type -1 and their recursive
 * content size.
 */
package app.ui.listeners;

/** One entry of the gallery list: a file, or a folder whose path ends in "/". */
public class GalleryItem {
    public String name;
    public String path;
    public long size;
    public int type;
    public boolean selected;

    public GalleryItem(String name, String path, long size, int type) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.type = type;
    }
}
