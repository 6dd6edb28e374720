// A stand-in for the support library's AlertDialog (android.support.v7.app.AlertDialog, obfuscated as
// a.b.g.a.d), written for this project; the real one cannot be put on a Maven class path here.
// It is the framework AlertDialog with a public constructor and the support library's getButton name.
package a.b.g.a;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

public class d extends AlertDialog {
    public d(Context context) {
        super(context);
    }

    /** getButton: the dialog's button for BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. */
    public Button e(int which) {
        return getButton(which);
    }
}
