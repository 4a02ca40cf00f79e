/*
 * Caps an EditText at a fixed number of characters as the user types, and keeps an optional
 * counter TextView showing "current/limit". The watcher reads the EditText it was built with, not
 * the sequence passed to it, so it belongs on that same EditText.
 */
package app.applock;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class CharLimitWatcher implements TextWatcher {

    private final int limit;
    private final EditText editText;
    private final TextView counter;

    public CharLimitWatcher(int limit, EditText editText, TextView counter) {
        this.limit = limit;
        this.editText = editText;
        this.counter = counter;
        if (counter != null) {
            counter.setText(editText.length() + "/" + limit);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = editText.getText();
        if (editable == null) {
            return;
        }
        int len = editable.length();
        if (len > limit) {
            // 截取文字并重置
            String newStr = editable.toString();
            // setText runs onTextChanged again with the cut text. That nested call sees len ==
            // limit and only refreshes the counter, so it does not loop. Example: with limit 4,
            // pasting to get "abcdef" leaves "abcd" and the counter shows "4/4".
            editText.setText(newStr.substring(0, limit));
            // 移动光标至尾部
            Selection.setSelection(editText.getText(), editText.length());
        }
        if (counter != null) {
            counter.setText(editText.length() + "/" + limit);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
