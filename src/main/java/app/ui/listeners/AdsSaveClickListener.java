/*
 * Saves the ad-host list typed into a settings dialog, together with its exact-match checkbox,
 * then shows the dialog's list views again. A click first commits the checkbox to the "Settings"
 * preferences. It then wipes the "AD_HOST1" preferences and rewrites them as indexed "Ads"
 * entries, with their count under "Adhost1". While doing so it builds activity.adHostsText as the
 * de-duplicated list, and raises the activity's savingAdHosts flag for the length of the rewrite.
 * The kept list is written back into the input, so the user sees what was stored.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.multitasking.ifbrowser.MainActivity;

import app.util.AdsPrefsHelper;

public class AdsSaveClickListener implements View.OnClickListener {

    /**
     * Activity whose exactMatch, adHostsText and savingAdHosts fields this listener writes, and
     * whose preferences it edits.
     */
    public final MainActivity activity;

    public final CheckBox exactMatchBox;
    public final EditText adsInput;
    public final LinearLayout adsPanel;
    public final ScrollView adsScroll;
    public final LinearLayout emptyPanel;
    public final RelativeLayout hintPanel;
    public final RelativeLayout buttonBar;
    /**
     * Dialog whose positive, negative and neutral buttons are made visible again after saving.
     */
    public final AlertDialog dialog;

    public AdsSaveClickListener(
            MainActivity activity,
            CheckBox exactMatchBox,
            EditText adsInput,
            LinearLayout adsPanel,
            ScrollView adsScroll,
            LinearLayout emptyPanel,
            RelativeLayout hintPanel,
            RelativeLayout buttonBar,
            AlertDialog dialog) {

        this.activity = activity;

        this.exactMatchBox = exactMatchBox;
        this.adsInput = adsInput;
        this.adsPanel = adsPanel;
        this.adsScroll = adsScroll;
        this.emptyPanel = emptyPanel;
        this.hintPanel = hintPanel;
        this.buttonBar = buttonBar;
        this.dialog = dialog;

    }

    @SuppressLint({"ApplySharedPref", "SetTextI18n"})
    @Override
    public void onClick(View v) {

        // commit() writes synchronously, so the exact-match setting is stored before the ad store
        // is cleared below.
        SharedPreferences exactSettings = activity.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor exactEditor = exactSettings.edit();

        activity.exactMatch = exactMatchBox.isChecked();
        exactEditor.putBoolean("Exactmatch", activity.exactMatch);
        exactEditor.commit();

        SharedPreferences adsStore = activity.getSharedPreferences("AD_HOST1", Activity.MODE_PRIVATE);
        SharedPreferences.Editor adsEditor = adsStore.edit();

        // The ad store is cleared and committed before anything is written. If no line turns out
        // valid, it stays empty and no "Adhost1" count is written.
        adsEditor.clear();
        adsEditor.commit();

        // Held true while the list is rebuilt, and set back to false only after the input has been
        // refilled.
        activity.savingAdHosts = true;

        int validAdCount = 0;
        String inputText = adsInput.getText().toString();

        // Non-blank text without a newline is stored whole as "Ads0" with a count of 1; blank
        // text goes through the lines below and stores nothing.
        if (inputText.contains("\n") || inputText.trim().isEmpty()) {

            activity.adHostsText = "";

            // Splitting is on "\n" only; a "\r" left over from "\r\n" is removed by the trim()
            // below.
            String[] adLines = inputText.split("\n");

            for (String line : adLines) {

                line = line.trim();

                // Duplicates are whole lines of the list built so far. A line contained in an
                // earlier one, like "ads.com" after "img.ads.com", is kept.
                if (!line.isEmpty() && !("\n" + activity.adHostsText).contains("\n" + line + "\n")) {

                    adsEditor.putString("Ads" + validAdCount, line);
                    // Each kept host is followed by "\n\n", so every entry is bounded by newlines
                    // for the duplicate test above. Example: after "a.com" and "b.com" the text is
                    // "a.com\n\nb.com\n\n", and a second "b.com" matches "\nb.com\n" and is
                    // skipped.
                    activity.adHostsText = activity.adHostsText + line + "\n\n";
                    // Skipped blank or duplicate lines take no index, so keys run "Ads0" to
                    // "Ads{n-1}" without gaps and always pair with the count n.
                    validAdCount++;

                }

            }

        } else {

            adsEditor.putString("Ads0", inputText);
            activity.adHostsText = AdsPrefsHelper.concat(inputText, "\n");
            validAdCount = 1;

        }

        // The count is written and the reload is run only when at least one entry was stored;
        // blank input leaves the store empty.
        if (validAdCount > 0) {

            adsEditor.putInt("Adhost1", validAdCount);
            adsEditor.commit();

            activity.reloadAdHosts(1, false);

        }

        // Replaces what the user typed with the stored list, so blank lines and repeated hosts
        // disappear from the field.
        adsInput.setText(activity.adHostsText);

        activity.savingAdHosts = false;

        // Restores the dialog's list state: the hint is removed from layout, while the empty
        // placeholder is only made invisible and keeps its space.
        adsPanel.setVisibility(View.VISIBLE);
        adsScroll.setVisibility(View.VISIBLE);
        emptyPanel.setVisibility(View.INVISIBLE);
        hintPanel.setVisibility(View.GONE);
        buttonBar.setVisibility(View.VISIBLE);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);

    }

}
