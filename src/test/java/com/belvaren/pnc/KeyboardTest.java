/*
 * Checks the overlay keyboard the game opens. It shows an edit field over the game view along with
 * the soft keyboard, forwards each typed character to the game and each deletion as "\b", reports
 * Done, and hides again on Close.
 */
package com.belvaren.pnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belvaren.keyboard.AndroidKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    @Test
    public void typingGoesToTheGameKeyByKeyUntilDone() throws Exception {
        MainActivity game = UnityHost.launch();
        AndroidKeyboard keyboard = new AndroidKeyboard();
        keyboard.Open("");
        UnityHost.settle();
        ViewGroup gameView = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // The overlay is the second child of the game's root view, and its first child is the edit
        // field.
        ViewGroup overlay = (ViewGroup) gameView.getChildAt(1);
        EditText field = (EditText) overlay.getChildAt(0);
        assertTrue(shadowOf(game.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        field.getText().append("a");
        field.getText().append("b");
        field.getText().delete(0, 1);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Two appends send "a" and "b", and the deletion sends "\b"; Done then sends an empty
        // IsDone message and leaves the field holding a single space.
        assertEquals(Arrays.asList("a", "b", "\b"), UnityHost.sent("OnCustomInputAction"));
        assertEquals(Arrays.asList(""), UnityHost.sent("IsDone"));
        assertEquals(" ", field.getText().toString());

        keyboard.SetText("hello");
        assertEquals(" hello", field.getText().toString());
        // SetText writes after that space without sending anything to the game, so the count stays
        // at three.
        assertEquals(3, UnityHost.sent("OnCustomInputAction").size());
        keyboard.SetText("");
        field.getText().append("c");

        keyboard.Close();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(shadowOf(game.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        keyboard.Open("");
        keyboard.Open("");
        field.getText().append("d");
        // Opening twice still reports "d" only once, so a repeated Open does not double the
        // forwarding.
        assertEquals(Arrays.asList("a", "b", "\b", "c", "d"), UnityHost.sent("OnCustomInputAction"));
    }
}
