/*
 * Switches the gallery from browsing to its search panel. If the selection bar is showing, a click
 * only hides it. On the first opening, while topBar is still null, the listener looks up the
 * search views, fills the search-type spinner, and attaches the close, clear, file-type shortcut
 * and Enter-key handlers. Later clicks only refocus the input and show the same panel. Every
 * search these handlers start calls GallaryA.startSearch with searchRoot, which first defaults to
 * the external storage directory when empty.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.multitasking.ifbrowser.GallaryA;
import com.multitasking.ifbrowser.R;

public class SearchToggleListener implements View.OnClickListener {

    public final GallaryA gallery;

    public SearchToggleListener(GallaryA gallery) {

        this.gallery = gallery;

    }

    @Override
    public void onClick(View view) {

        // A visible selection bar takes the click: it is hidden and search mode is not entered.
        if (gallery.selectionBar != null && (gallery.selectionBar.getVisibility() == View.VISIBLE)) {

            gallery.hideSelectionBar();

            return;

        }

        try {

            // Only at the root folder, and only when a previous path is remembered, is currentPath
            // switched back to lastPath and shown; pathRestored records that this happened.
            if (gallery.currentPath.equals(gallery.rootPath) && (!gallery.lastPath.isEmpty())) {

                gallery.currentPath = gallery.lastPath;
                gallery.pathView.setText(gallery.currentPath);

                gallery.pathRestored = true;

            }

            // Set before the views are touched, so it is true even if the panel setup below
            // throws.
            gallery.searchActive = true;

            // topBar serves as the one-time setup marker. It is null until this branch assigns it,
            // so the spinner and button listeners are attached only once.
            if (gallery.topBar == null) {

                gallery.topBar = gallery.findViewById(R.id.Ltop1);
                gallery.searchBar = gallery.findViewById(R.id.searchlay1);
                gallery.searchInput = gallery.findViewById(R.id.essearch);

                // The search layout and search bar are shown, while the browse layout, options row
                // and top bar are hidden. The else branch applies the same set of changes.
                gallery.searchLayout.setVisibility(View.VISIBLE);
                gallery.browseLayout.setVisibility(View.GONE);
                gallery.optionsRow.setVisibility(View.GONE);

                gallery.searchBar.setVisibility(View.VISIBLE);
                gallery.topBar.setVisibility(View.GONE);

                gallery.findViewById(R.id.gaps0).setVisibility(View.VISIBLE);
                gallery.findViewById(R.id.gaps1).setVisibility(View.VISIBLE);

                gallery.searchSpinner = gallery.findViewById(R.id.spinnersearch);
                // Spinner entries come from the searchopti array, drawn with the ordersort layout
                // and the spinner_dropdown_item layout for the drop-down.
                gallery.searchAdapter = ArrayAdapter.createFromResource(gallery, R.array.searchopti, R.layout.ordersort);
                gallery.searchAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                gallery.searchSpinner.setAdapter(gallery.searchAdapter);

                gallery.searchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @SuppressLint("ApplySharedPref")
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                        // A pending skip is consumed here, but unlike the clear button below, the
                        // selection is still handled.
                        if (gallery.skipNextAction) {
                            gallery.skipNextAction = false;
                        }

                        gallery.searchType = position;

                        try {
                            // Position 1 is the only choice that shows the options row.
                            if (position == 1) {
                                gallery.optionsRow.setVisibility(View.VISIBLE);
                            } else {
                                gallery.optionsRow.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // Options row could not be updated.
                        }

                        // With neither card path known, choosing position 3 shows "card not found"
                        // and moves the spinner back to 2, which this listener then handles like
                        // any other selection.
                        if (gallery.cardPath.isEmpty() && gallery.secondCardPath.isEmpty()) {

                            if (position == 3) {

                                gallery.statusText.setText(gallery.getString(R.string.cardnotfound));
                                gallery.searchSpinner.setSelection(2);

                            }

                        }

                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });

                // Stored directly as well as through setSelection, so searchType is already 2
                // before the spinner reports its selection.
                gallery.searchType = 2;

                gallery.searchSpinner.setSelection(2);

                // The close icon leaves search through the gallery's back handling.
                gallery.findViewById(R.id.iclearse).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gallery.onBackPressed();

                    }
                });

                gallery.clearButton = gallery.findViewById(R.id.icCle);
                gallery.clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // When skipNextAction is set, one click only resets the flag and the text
                        // stays. Otherwise the field is emptied and refocused.
                        if (gallery.skipNextAction) {

                            gallery.skipNextAction = false;

                        } else {

                            try {

                                gallery.searchInput.setText("");
                                gallery.searchInput.requestFocus();

                            } catch (Exception e) {
                                // Search field could not be cleared.
                            }

                        }

                    }
                });

                // Each file-type shortcut writes its extension, puts the cursor at index 4 (the
                // end of ".mp3") and starts a search at once.
                gallery.findViewById(R.id.mp3se).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    public void onClick(View v) {

                        try {

                            gallery.searchInput.setText(".mp3");
                            gallery.searchInput.setSelection(4);

                            if (gallery.searchRoot.isEmpty()) {
                                // Appending "" turns the directory into its path string. The value
                                // is kept in searchRoot, so later searches reuse it.
                                gallery.searchRoot = Environment.getExternalStorageDirectory() + "";
                            }

                            GallaryA.startSearch(gallery, gallery.searchRoot);

                        } catch (Exception E) {
                            // Search start failed.
                        }

                    }
                });

                // Same steps as the ".mp3" shortcut, with ".jpg".
                gallery.findViewById(R.id.jpgse).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    public void onClick(View v) {

                        try {

                            gallery.searchInput.setText(".jpg");
                            gallery.searchInput.setSelection(4);

                            if (gallery.searchRoot.isEmpty()) {
                                gallery.searchRoot = Environment.getExternalStorageDirectory() + "";
                            }

                            GallaryA.startSearch(gallery, gallery.searchRoot);

                        } catch (Exception E) {
                            // Search start failed.
                        }

                    }
                });

                // Same steps as the ".mp3" shortcut, with ".mp4".
                gallery.findViewById(R.id.mp4se).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    public void onClick(View v) {

                        try {

                            gallery.searchInput.setText(".mp4");
                            gallery.searchInput.setSelection(4);

                            if (gallery.searchRoot.isEmpty()) {
                                gallery.searchRoot = Environment.getExternalStorageDirectory() + "";
                            }

                            GallaryA.startSearch(gallery, gallery.searchRoot);

                        } catch (Exception E) {
                            // Search start failed.
                        }

                    }
                });

                // Same steps as the ".mp3" shortcut, with ".doc".
                gallery.findViewById(R.id.docse).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    public void onClick(View v) {

                        try {

                            gallery.searchInput.setText(".doc");
                            gallery.searchInput.setSelection(4);

                            if (gallery.searchRoot.isEmpty()) {
                                gallery.searchRoot = Environment.getExternalStorageDirectory() + "";
                            }

                            GallaryA.startSearch(gallery, gallery.searchRoot);

                        } catch (Exception E) {
                            // Search start failed.
                        }

                    }
                });

                // Same steps as the ".mp3" shortcut, with ".pdf".
                gallery.findViewById(R.id.pdfse).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    public void onClick(View v) {

                        try {

                            gallery.searchInput.setText(".pdf");
                            gallery.searchInput.setSelection(4);

                            if (gallery.searchRoot.isEmpty()) {
                                gallery.searchRoot = Environment.getExternalStorageDirectory() + "";
                            }

                            GallaryA.startSearch(gallery, gallery.searchRoot);

                        } catch (Exception E) {
                            // Search start failed.
                        }

                    }
                });

                // Enter in the input searches from the same root the shortcut buttons use.
                gallery.searchInput.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        // Enter starts a search once, on key down. Returning false lets the key
                        // event go on to its default handling.
                        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                            try {

                                if (gallery.searchRoot.isEmpty()) {
                                    gallery.searchRoot = Environment.getExternalStorageDirectory() + "";
                                }

                                GallaryA.startSearch(gallery, gallery.searchRoot);

                            } catch (Exception e) {
                                // Search start failed.
                            }

                        }

                        return false;

                    }
                });

                // On the first opening the field starts empty and focused.
                gallery.searchInput.setText("");
                gallery.searchInput.requestFocus();

            } else {

                // Later openings keep the previous query text and spinner selection, and only show
                // the panel again.
                gallery.searchInput.requestFocus();

                gallery.searchLayout.setVisibility(View.VISIBLE);
                gallery.browseLayout.setVisibility(View.GONE);
                gallery.optionsRow.setVisibility(View.GONE);
                gallery.searchBar.setVisibility(View.VISIBLE);
                gallery.topBar.setVisibility(View.GONE);
                gallery.findViewById(R.id.gaps0).setVisibility(View.VISIBLE);
                gallery.findViewById(R.id.gaps1).setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            // Search panel could not be shown.
        }

    }

}
