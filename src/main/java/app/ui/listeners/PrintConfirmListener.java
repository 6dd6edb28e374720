/*
 * Confirms the save-as-PDF dialog by turning the typed name into a sanitized file name ending in
 * .pdf and storing it on the shared Pages object. It then starts a system print job for the given
 * WebView under that same name. The dialog closes only after a non-empty name is submitted.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.Pages;

public class PrintConfirmListener implements View.OnClickListener {
    public final Pages pages;
    public final EditText input;
    public final WebView printView;
    public final View anchorView;
    public final AlertDialog dialog;

    public PrintConfirmListener(Pages pages, EditText input, WebView printView, View anchorView, AlertDialog dialog) {
        this.pages = pages;
        this.input = input;
        this.printView = printView;
        this.anchorView = anchorView;
        this.dialog = dialog;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onClick(View view) {
        String jobName;
        pages.printFileName = input.getText().toString();
        // An empty name keeps the dialog open and returns focus to the field so a name can be
        // typed.
        if (pages.printFileName.isEmpty()) {
            input.requestFocus();
        } else {
            // Every '.pdf' is stripped before sanitizing and one is appended afterwards, so a
            // typed extension is not doubled. replace also strips mid-name occurrences, turning
            // 'a.pdf.b' into 'a.b'.
            pages.printFileName = pages.printFileName.replace(".pdf", "");
            pages.printFileName = MainActivity.sanitizeFileName(pages.printFileName, true);
            pages.printFileName += ".pdf";
            PrintManager printManager = (PrintManager) printView.getContext().getSystemService(Context.PRINT_SERVICE);
            // The same name serves as the adapter's document name and, below, as the print job
            // name; the job uses default print attributes.
            PrintDocumentAdapter printAdapter = printView.createPrintDocumentAdapter(pages.printFileName);
            if (printManager != null) {
                jobName = pages.printFileName;
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            }
            try {
                // Hiding the keyboard is best-effort; a failure is ignored so the dialog still
                // dismisses.
                InputMethodManager imm = (InputMethodManager) pages.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
            } catch (Exception ignored) {
            }
            dialog.dismiss();
        }
    }
}
