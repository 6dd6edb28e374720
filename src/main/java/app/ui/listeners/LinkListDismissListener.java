package app.ui.listeners;

import android.content.DialogInterface;

import com.multitasking.ifbrowser.LinkList;

/** Dialog button that only closes the dialog. */
public class LinkListDismissListener implements DialogInterface.OnClickListener {
    /**
     * The LinkList argument is not kept.
     */
    public LinkListDismissListener(LinkList linkList) { }
    /**
     * The body is empty; the click itself closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
