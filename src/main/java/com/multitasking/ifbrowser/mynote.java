/*
 * Loads one page of the shared-preferences pad into the editor, restores the cursor and writes
 * both back on pause under the same keys. Two searches run on worker threads and report back
 * through handlers on the main looper: the highlight search over a snapshot of the text, and one
 * find-and-replace step over the find and replace fields. Both set the shared searching flag, and
 * while it is set startFind returns at once. The listener classes get this activity in their
 * constructors and work through its public views and fields.
 */
package com.multitasking.ifbrowser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ui.listeners.FindInNoteTask;
import app.ui.listeners.FindNextClickListener;
import app.ui.listeners.FindPreviousClickListener;
import app.ui.listeners.HideLayoutOnTouchListener;
import app.ui.listeners.HighlightTask;
import app.ui.listeners.NoteClearTouch;
import app.ui.listeners.NoteClearTouchListener;
import app.ui.listeners.NoteSearchTextWatcher;

/** The note editor: one page of the pad "ifbroswerpad", with find (highlight all) and find-and-replace. */
public class mynote extends Activity {

    // The pad file and keys, as SaveContentTask writes them.
    public static final String PAD = "ifbroswerpad";

    /**
     * Public so the listeners in app.ui.listeners can reach these views through the activity
     * passed to them.
     */
    public EditText editText, searchField, findField, inputView;
    public TextView resultText;
    public Button findButton;
    public View menuLayout, matchNavigation, searchingIndicator, findPrevious, findNext;
    public ProgressBar progressBar;
    public ScrollView scrollView;
    /**
     * Taken from the editor in startFind on the main thread, just before the worker thread starts.
     */
    public Layout textLayout;
    /**
     * The pad page shown, read from "Size" and 1 when absent; it names the content key, so page 3
     * reads and writes "content3".
     */
    public int page;

    // Search (highlight every match)
    public String searchQuery = "";
    /**
     * Highlight match state; setSearchActive(false) zeroes matchCount, and updateMatchControls
     * enables the arrows from it.
     */
    public int searchPosition, searchOffset, matchIndex, matchCount, matchPosition, selectionEnd;
    /**
     * searching is set by both startFind and setSearchActive(true), so one search running blocks a
     * new find step.
     */
    public boolean searchActive, searching;
    public final List<Integer> matchPositions = new ArrayList<>();
    public SpannableString highlightedText;
    public String noteText = "";

    // Find and replace
    public String findText = "", replaceText = "", restText = "";
    /**
     * This class sets only findText and replaceText before a step; these position and count fields
     * are not written here.
     */
    public int searchPos, matchStart, matchEnd, replaceCount;
    public boolean replaced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynote);
        editText = findViewById(R.id.noteEditor);
        searchField = findViewById(R.id.searchField);
        findField = findViewById(R.id.findField);
        inputView = findViewById(R.id.replaceField);
        resultText = findViewById(R.id.resultText);
        findButton = findViewById(R.id.findButton);
        menuLayout = findViewById(R.id.menuLayout);
        matchNavigation = findViewById(R.id.matchNavigation);
        searchingIndicator = findViewById(R.id.searchingIndicator);
        findPrevious = findViewById(R.id.findPrevious);
        findNext = findViewById(R.id.findNext);
        progressBar = findViewById(R.id.replaceProgress);
        scrollView = findViewById(R.id.noteScroll);

        SharedPreferences pad = getSharedPreferences(PAD, MODE_PRIVATE);
        page = pad.getInt("Size", 1);
        // A page with no stored content opens as an empty editor.
        editText.setText(pad.getString("content" + page, ""));
        // Clamped because the stored position need not fit this text: a stored 50 with a
        // 20-character note puts the cursor at 20.
        editText.setSelection(Math.min(pad.getInt("CurrentPosition", 0), editText.length()));

        editText.setOnTouchListener(new NoteClearTouch(this));
        scrollView.setOnTouchListener(new HideLayoutOnTouchListener(this));
        searchField.addTextChangedListener(new NoteSearchTextWatcher(this));
        searchField.setOnTouchListener(new NoteClearTouchListener(this));
        findNext.setOnClickListener(new FindNextClickListener(this));
        findPrevious.setOnClickListener(new FindPreviousClickListener(this));
        // The menu button toggles the menu between shown and gone.
        findViewById(R.id.noteMenuButton).setOnClickListener(v ->
                menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        findViewById(R.id.menuFind).setOnClickListener(v -> showBar(R.id.findBar, searchField));
        findViewById(R.id.menuReplace).setOnClickListener(v -> showBar(R.id.replaceBar, findField));
        findButton.setOnClickListener(v -> startFind());
    }

    /**
     * Closes the menu, shows the chosen bar and focuses its first field for typing.
     */
    private void showBar(int barId, EditText field) {
        menuLayout.setVisibility(View.GONE);
        findViewById(barId).setVisibility(View.VISIBLE);
        field.requestFocus();
    }

    /** One find-or-replace step (FindInNoteTask) for the find field's text, on a worker thread. */
    public void startFind() {
        // The find text is lowercased, while the replacement read below keeps its case.
        String find = findField.getText().toString().toLowerCase();
        // Nothing starts while a search is running or when the find field is empty.
        if (searching || find.isEmpty()) {
            return;
        }
        findText = find;
        replaceText = inputView.getText().toString();
        textLayout = editText.getLayout();
        // Set before the thread starts, so a second tap during the run returns at the guard above.
        searching = true;
        progressBar.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.VISIBLE);
        // The handler is bound to the main looper, so what the task posts through it runs on the
        // UI thread.
        new Thread(new FindInNoteTask(this, new Handler(getMainLooper()))).start();
    }

    /** Turns the highlight search on (a HighlightTask over the note for searchQuery) or off. */
    public void setSearchActive(boolean active) {
        searchActive = active;
        Editable text = editText.getText();
        // Every BackgroundColorSpan is removed first, so turning on drops old highlights before
        // the new run and turning off leaves none behind.
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            text.removeSpan(span);
        }
        if (active) {
            searching = true;
            // The editor is disabled while the task runs, so the text cannot change after its
            // snapshot is taken.
            editText.setEnabled(false);
            searchingIndicator.setVisibility(View.VISIBLE);
            // text.toString() hands the task a copy of the current text, not the live Editable.
            new Thread(new HighlightTask(this, text.toString(), searchQuery, new Handler(getMainLooper()))).start();
        } else {
            // Turning off resets the count and positions and hides the arrows and result line.
            matchCount = 0;
            matchPositions.clear();
            matchNavigation.setVisibility(View.GONE);
            resultText.setVisibility(View.GONE);
        }
    }

    /** The previous/next arrows step between matches, so they are enabled only with two or more. */
    public void updateMatchControls() {
        // One match leaves nothing to step to, so a count of 0 or 1 disables both arrows.
        findPrevious.setEnabled(matchCount > 1);
        findNext.setEnabled(matchCount > 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same keys that onCreate reads; the selection end becomes the next CurrentPosition, and
        // apply writes without blocking onPause.
        getSharedPreferences(PAD, MODE_PRIVATE).edit()
                .putString("content" + page, editText.getText().toString())
                .putInt("CurrentPosition", editText.getSelectionEnd())
                .apply();
    }
}
