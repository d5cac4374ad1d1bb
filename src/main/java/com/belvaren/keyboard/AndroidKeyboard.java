/*
 * Shows the Android soft keyboard for a Unity game through an invisible single-line EditText
 * overlaid on the activity content, and forwards each edit to the Unity object AndroidPlugin. The
 * field holds one space as a sentinel, with the caret pinned after it. Each edit is sent as the
 * text after that space, or as "\b" once the space itself is deleted, and the field is then reset
 * to the lone space. Open builds the overlay once and later only shows it again, SetText preloads
 * text and Close hides it, each posting its view work to the UI thread.
 */
package com.belvaren.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class AndroidKeyboard {

    RelativeLayout mainLayout;

    EditText textArea;
    RelativeLayout.LayoutParams rlp;
    InputMethodManager imm;
    Activity context;


    /**
     * Captures the Unity activity and its input method manager once; every later call uses these
     * two fields.
     */
    public AndroidKeyboard(){
        context = UnityPlayer.currentActivity;
        imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    //Fetch the first leaf (non-group) view below the given view
    private static View getLeafView(View view) {
        // Depth-first: returns the first non-group view it finds, or null when a group holds no
        // such view at any depth.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View tmpView = getLeafView(viewGroup.getChildAt(i));
                if (tmpView != null) {
                    return tmpView;
                }
            }

        } else {
            return view;
        }
        return null;

    }

    public void Open(final String text)
    {
        if(context == null)
            return;
        context.runOnUiThread(new Runnable(){
            @Override
            public void run() {

                if (mainLayout == null) {
                    mainLayout = new RelativeLayout(context);
                    // A caret moved anywhere but the end is moved back there, so backspace removes
                    // the last character and typing appends; the inner setSelection re-enters this
                    // method with both ends at the length and then reaches super.
                    textArea = new EditText(context) {
                        @Override
                        public void onSelectionChanged(int selStart, int selEnd) {
                            //Move cursor to the last position
                            CharSequence text = getText();
                            if (text != null) {
                                if (selStart != text.length() || selEnd != text.length()) {
                                    setSelection(text.length(), text.length());
                                    return;
                                }
                            }
                            super.onSelectionChanged(selStart, selEnd);
                        }
                    };

                    mainLayout.addView(textArea);
                    // Transparent text and background plus a hidden cursor keep the field
                    // invisible while it still receives IME input.
                    textArea.setBackgroundColor(Color.TRANSPARENT);
                    textArea.setTextColor(Color.TRANSPARENT);

                    textArea.setFocusableInTouchMode(true);
                    textArea.setCursorVisible(false);
                    textArea.setSingleLine();
                    textArea.setImeOptions(EditorInfo.IME_ACTION_DONE); //set DONE button as the enter key

                    // Any editor action that reaches this listener, not only DONE, calls Done and
                    // is consumed.
                    textArea.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                            Done();
                            return true;
                        }
                    });
                    rlp =   new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    ViewGroup contentViewGroup = context.findViewById(android.R.id.content);
                    View rootView = getLeafView(contentViewGroup);
                    ViewGroup group = (ViewGroup)rootView.getParent();
                    group.addView(mainLayout, rlp);
                } else {
                    mainLayout.setVisibility(View.VISIBLE);
                }

                //Open default keyboard
                textArea.removeTextChangedListener(textWatcher);
                textArea.setText(" ");
                // The field must hold focus before showSoftInput, or the keyboard has no editor to
                // attach to.
                textArea.requestFocus();
                imm.showSoftInput(textArea, 0);
                textArea.setSelection(textArea.getText().length());

                // Detached above and attached after the sentinel is set, so the initial space is
                // never forwarded and a second Open does not attach it twice.
                textArea.addTextChangedListener(textWatcher);
            }
        });
    }
    public void SetText(final String content)
    {
        context.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (null == textArea) {
                    return;
                }

                // The watcher is detached so text set by the game is not echoed back as typed
                // input. The sentinel space stays in front of it.
                textArea.removeTextChangedListener(textWatcher);
                textArea.setText(" " + content);
                textArea.addTextChangedListener(textWatcher);
                // The caret goes one past the content length because of the sentinel: content
                // "abc" gives " abc" with the caret at 4.
                textArea.setSelection(content.length() + 1);
            }
        });
    }
    public void Close()
    {
        if(context == null)
            return;
        context.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (null != textArea) {
                    // Detached first so nothing more is sent to Unity while the overlay is hidden.
                    textArea.removeTextChangedListener(textWatcher);
                    imm.hideSoftInputFromWindow(textArea.getWindowToken(), 0);
                    mainLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing "a" turns " " into " a" and sends "a"; after SetText("hi"), typing
            // "x" gives " hix" and sends "hix". A length of zero means the sentinel was deleted.
            if(s.length() > 0)
                SendData(s.subSequence(1, s.length()).toString());
            else
                SendData("\b");//delete a char
            // Detached around the reset because calling setText here would re-enter
            // afterTextChanged, send an empty string and recurse without end.
            textArea.removeTextChangedListener(textWatcher);
            textArea.setText(" ");
            textArea.addTextChangedListener(textWatcher);
            textArea.setSelection(1);
        }
    };

    void SendData(String text)
    {
        UnityPlayer.UnitySendMessage("AndroidPlugin", "OnCustomInputAction", text);
    }

    void Done()
    {
        // Signals the end of input to Unity with an empty string argument.
        UnityPlayer.UnitySendMessage("AndroidPlugin", "IsDone", "");
    }
}
