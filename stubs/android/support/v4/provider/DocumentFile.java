// A stand-in for the support library class android.support.v4.provider.DocumentFile, written for this
// project; the real one cannot be put on a Maven class path here. It is backed by a java.io.File.
package android.support.v4.provider;

import java.io.File;

public class DocumentFile {
    private final File file;

    private DocumentFile(File file) {
        this.file = file;
    }

    public static DocumentFile fromFile(File file) {
        return new DocumentFile(file);
    }

    /** The direct child with this display name, or null. */
    public DocumentFile findFile(String displayName) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().equals(displayName)) {
                    return new DocumentFile(child);
                }
            }
        }
        return null;
    }

    /** Removes the document, a directory with all it holds. */
    public boolean delete() {
        return deleteTree(file);
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return f.delete();
    }
}
