/*
 * Exercises the mynote pad activity: loading and saving the current pad page, the search bar that
 * highlights matches, find and replace, and the clear icons and menu touch handling. open() seeds
 * the ifbroswerpad preferences with page text and a cursor position before building the activity,
 * so each test starts from known content. Search and replace finish asynchronously, so tests wait
 * on the searching flag or the result text with waitFor. highlights() reads the match positions
 * back as BackgroundColorSpan starts.
 */
package com.multitasking.ifbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MynoteTest {

    /**
     * Polls up to 300 times, advancing the main looper 10 ms and sleeping 10 ms each round, which
     * gives about 3 s of real time before failing.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * With Size 2 the activity shows content2, as the first test confirms; position is where the
     * cursor is placed.
     */
    private static ActivityController<mynote> open(String text, int position) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ifbroswerpad", Context.MODE_PRIVATE).edit()
                .putInt("Size", 2).putString("content2", text).putInt("CurrentPosition", position).commit();
        return Robolectric.buildActivity(mynote.class).setup();
    }

    /**
     * Returns the sorted start offsets of every background highlight span; an empty array means
     * nothing is highlighted.
     */
    private static int[] highlights(mynote n) {
        Spanned s = n.editText.getText();
        BackgroundColorSpan[] spans = s.getSpans(0, s.length(), BackgroundColorSpan.class);
        int[] starts = new int[spans.length];
        for (int i = 0; i < spans.length; i++) starts[i] = s.getSpanStart(spans[i]);
        java.util.Arrays.sort(starts);
        return starts;
    }

    /**
     * Sends a lone up event at height 5 with no down before it; the clear icons react to its x
     * position alone.
     */
    private static boolean touchUp(View v, float x) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 5, 0);
        return v.dispatchTouchEvent(e);
    }

    @Test
    public void showsCurrentPadPageAndSavesItOnPause() {
        ActivityController<mynote> c = open("first line\nsecond", 6);
        mynote n = c.get();
        assertEquals("first line\nsecond", n.editText.getText().toString());
        assertEquals(6, n.editText.getSelectionEnd());
        n.editText.setText("edited note");
        n.editText.setSelection(4);
        // Pausing writes the text and the cursor back to the same keys they were loaded from.
        c.pause();
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("edited note", ctx.getSharedPreferences("ifbroswerpad", 0).getString("content2", null));
        assertEquals(4, ctx.getSharedPreferences("ifbroswerpad", 0).getInt("CurrentPosition", -1));
    }

    @Test
    public void queryHighlightsEveryMatchAndArrowsWrapAround() throws Exception {
        mynote n = open("Cat dog cat bird CAT", 0).get();
        n.findViewById(R.id.menuFind).performClick();
        // Matching ignores case, so cAt finds Cat, cat and CAT at 0, 8 and 17.
        n.searchField.setText("cAt");
        waitFor(() -> !n.searching);
        assertEquals("3 found", n.resultText.getText().toString());
        assertEquals(View.VISIBLE, n.matchNavigation.getVisibility());
        assertEquals("[0, 8, 17]", java.util.Arrays.toString(highlights(n)));
        // The first match is selected, leaving the cursor at its end: 0 + 3 = 3.
        assertEquals(3, n.editText.getSelectionEnd());
        String[] next = {"2/3 found", "3/3 found", "1/3 found"};
        // The selection ends at match start plus 3, that is 8 + 3 and 17 + 3, then it wraps back
        // to 0 + 3.
        int[] at = {11, 20, 3};
        for (int i = 0; i < 3; i++) {
            n.findNext.performClick();
            final String want = next[i];
            waitFor(() -> n.resultText.getText().toString().equals(want));
            assertEquals(at[i], n.editText.getSelectionEnd());
        }
        // Previous from the first match wraps around to the last.
        n.findPrevious.performClick();
        waitFor(() -> n.resultText.getText().toString().equals("3/3 found"));
        assertEquals(20, n.editText.getSelectionEnd());

        // A query without match shows "0 found" and hides the arrows; an empty one turns search off.
        n.searchField.setText("zebra");
        waitFor(() -> !n.searching);
        assertEquals("0 found", n.resultText.getText().toString());
        assertEquals(View.GONE, n.matchNavigation.getVisibility());
        n.searchField.setText("");
        // Clearing the field turns search off at once, without any wait.
        assertFalse(n.searchActive);
        assertFalse(n.searching);
        assertEquals(View.GONE, n.resultText.getVisibility());
        assertEquals(0, highlights(n).length);
    }

    @Test
    public void replaceStepsThroughMatchesAndCounts() throws Exception {
        mynote n = open("Cat cat CAT dog", 0).get();
        n.findViewById(R.id.menuReplace).performClick();
        n.findButton.performClick(); // empty find field: nothing starts
        assertFalse(n.searching);
        assertEquals(View.GONE, n.resultText.getVisibility());
        n.findField.setText("cat");
        n.inputView.setText("bird");
        // The first press only finds, so each press replaces the match found by the press before
        // it. The count therefore runs one behind, and case is ignored.
        String[] texts = {"Cat cat CAT dog", "bird cat CAT dog", "bird bird CAT dog", "bird bird bird dog"};
        for (int i = 0; i < 4; i++) {
            n.findButton.performClick();
            waitFor(() -> !n.searching);
            assertEquals(texts[i], n.editText.getText().toString());
            assertEquals(i + " replaced", n.resultText.getText().toString());
            assertEquals(View.VISIBLE, n.resultText.getVisibility());
        }
        // Once every match is replaced no highlight remains and the button reads Find next.
        assertEquals(0, highlights(n).length);
        assertEquals("Find next", n.findButton.getText().toString());
    }

    @Test
    public void newFindTextOfSameLengthSearchesOnFromTheCursor() throws Exception {
        // Both queries are three letters long.
        mynote n = open("cat xx dog dog", 0).get();
        n.findField.setText("cat");
        n.findButton.performClick();
        waitFor(() -> !n.searching);
        assertEquals(3, n.editText.getSelectionEnd());
        n.findField.setText("dog");
        n.findButton.performClick();
        waitFor(() -> !n.searching);
        // Only the dog at 7 is highlighted and selected, because the search goes on from the
        // cursor at 3 instead of starting over; the text is left unchanged.
        assertEquals("[7]", java.util.Arrays.toString(highlights(n)));
        assertEquals(10, n.editText.getSelectionEnd());
        assertEquals("cat xx dog dog", n.editText.getText().toString());
    }

    @Test
    public void clearIconsEmptyTheirFieldAndTouchHidesMenu() {
        mynote n = open("some note", 0).get();
        // Layout gives the field a width, so the touch x can fall inside or outside the clear icon
        // at the right edge.
        n.editText.layout(0, 0, 800, 100);
        touchUp(n.editText, 10);
        assertEquals("some note", n.editText.getText().toString());
        // An up at the right end empties the field, while one at 10 does not.
        touchUp(n.editText, 799);
        assertEquals("", n.editText.getText().toString());
        n.searchField.setText("query");
        n.searchField.layout(0, 0, 600, 100);
        touchUp(n.searchField, 599);
        assertEquals("", n.searchField.getText().toString());

        n.findViewById(R.id.noteMenuButton).performClick();
        assertEquals(View.VISIBLE, n.menuLayout.getVisibility());
        // A touch on the scroll view hides the open menu.
        touchUp(n.scrollView, 5);
        assertEquals(View.GONE, n.menuLayout.getVisibility());
    }
}
