/*
 * Wraps an editor's input connection so that deletions from the keyboard go through EmojiCompat
 * first, which can remove a whole emoji at once. The wrapped connection deletes only when
 * EmojiCompat declines. The constructor also lets a configured EmojiCompat fill in the EditorInfo.
 */
package emoji.widget;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * Lets EmojiCompat delete whole emoji before the wrapped connection deletes characters.
 */
final class EmojiInputConnection extends InputConnectionWrapper {
    private final EditText editText;

    EmojiInputConnection(EditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
        // false makes the wrapper immutable, so its target stays the given connection.
        super(inputConnection, false);
        this.editText = editText;
        // Without a configured EmojiCompat the editor info is left untouched.
        if (EmojiCompat.isConfigured()) {
            EmojiCompat.get().updateEditorInfo(editorInfo);
        }
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // The last argument tells EmojiCompat whether the lengths count chars (false) or code
        // points (true). A true result means it has already deleted, so the wrapped deletion is
        // skipped.
        return EmojiCompat.handleDeleteSurroundingText(this, this.editText.getEditableText(), beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        return EmojiCompat.handleDeleteSurroundingText(this, this.editText.getEditableText(), beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
