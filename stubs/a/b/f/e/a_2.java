// A stand-in for the support library's DocumentFile (android.support.v4.provider.DocumentFile, obfuscated
// as a.b.f.e.a_2), written for this project; the real one cannot be put on a Maven class path here.
// It is backed by a java.io.File.
package a.b.f.e;

import java.io.File;

public class a_2 {
    private final File file;

    public a_2(File file) {
        this.file = file;
    }

    /** findFile: the direct child with this display name, or null. */
    public a_2 c(String displayName) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().equals(displayName)) {
                    return new a_2(child);
                }
            }
        }
        return null;
    }

    /** delete: removes the document, a directory with all it holds. */
    public boolean b() {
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
