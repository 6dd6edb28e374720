package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.multitasking.ifbrowser.MainActivity;

/**
 * A {@link View.OnClickListener} for saving ad hosts from an EditText.
 * <p>
 * When clicked, this listener:
 * <ul>
 *   <li>Sets the saving flag and clears the error message.</li>
 *   <li>Saves the "Exact match" setting to SharedPreferences based on the checkbox state.</li>
 *   <li>Clears previous ad host entries from SharedPreferences.</li>
 *   <li>Splits the EditText content by newline and saves each non-empty, not yet contained entry as a new ad host entry.</li>
 *   <li>Updates the internal ad host list and refreshes the EditText content.</li>
 *   <li>If the EditText is empty, requests focus on it and clears the internal ad host list.</li>
 *   <li>Resets the saving flag afterwards.</li>
 * </ul>
 */
public class AdHostSaveClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public final CheckBox checkBox;

    public final EditText editText;

    public AdHostSaveClickListener(MainActivity activity, CheckBox checkBox, EditText editText) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.editText = editText;
    }

    @SuppressLint({"ApplySharedPref", "SetTextI18n"})
    @Override
    public void onClick(View v) {
        // Set for the duration of the save and reset at the end. An exception in between leaves it
        // true.
        activity.savingAdHosts = true;
        MainActivity.showErrorMessage(activity, "");
        SharedPreferences sharedPreferences = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        this.activity.exactMatch = checkBox.isChecked();
        editor.putBoolean("Exactmatch", activity.exactMatch);
        editor.commit();

        SharedPreferences adHostPrefs = activity.getSharedPreferences("AD_HOST1", Context.MODE_PRIVATE);
        SharedPreferences.Editor adHostEditor = adHostPrefs.edit();
        // The whole AD_HOST1 file is wiped before rewriting, so no "AdsN" keys from a longer
        // earlier list survive.
        adHostEditor.clear();
        adHostEditor.commit();
        String inputText = editText.getText().toString();
        if (!inputText.isEmpty()) {
            if (inputText.contains("\n")) {
                activity.adHostsText = "";
                activity.adHosts.clear();
                String[] lines = inputText.split("\n");
                int number = 0;
                for (String line : lines) {
                    line = line.trim();
                    // Each entry in the text built so far stands on a line of its own, so only
                    // exact repeats are skipped, not a line that appears inside an earlier entry.
                    if (!line.isEmpty() && !("\n" + activity.adHostsText).contains("\n" + line + "\n")) {
                        adHostEditor.putString("Ads" + number, line);
                        // Entries are joined with a blank line, which is the text the field is
                        // refilled with.
                        activity.adHostsText += line + "\n\n";
                        activity.adHosts.add(line);
                        number++;
                    }

                }
            } else {
                // Single-line input is stored untrimmed as the only entry.
                adHostEditor.putString("Ads0", inputText);
                activity.adHosts.clear();
                activity.adHosts.add(inputText);
                activity.adHostsText = inputText;
            }
            // Entries are stored as Ads0..Ads(n-1) and the count as "Adhost1". These are the keys
            // PageStateLoader reads back.
            if (activity.adHosts.size() > 0) {
                adHostEditor.putInt("Adhost1", activity.adHosts.size());
                adHostEditor.commit();
            }
            editText.setText(activity.adHostsText);
        } else {
            // Empty input leaves the stored hosts wiped and the in-memory list emptied.
            // adHostsText is not changed.
            editText.requestFocus();
            activity.adHosts.clear();
        }
        activity.savingAdHosts = false;
    }
}
