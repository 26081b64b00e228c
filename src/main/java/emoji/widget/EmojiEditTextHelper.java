/*
 * Hooks emoji processing into an EditText. The constructor attaches an EmojiTextWatcher and
 * installs the EmojiEditableFactory on the view. wrapKeyListener and onCreateInputConnection wrap
 * the view's key listener and input connection. Ones already wrapped, null or numeric are returned
 * unwrapped. setEnabled only turns the watcher on or off, and nothing here resets the factory or
 * listeners.
 */
package emoji.widget;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiEditTextHelper {
    private final EditTextHelper helper;
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int emojiReplaceStrategy = EmojiCompat.REPLACE_STRATEGY_DEFAULT;

    /**
     * The one shown implementation is EnabledEditTextHelper, which the constructor always picks.
     */
    abstract static class EditTextHelper {
        abstract InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo editorInfo);

        abstract KeyListener wrapKeyListener(KeyListener keyListener);

        abstract void setEnabled(boolean enabled);

        EditTextHelper() {
        }
    }

    private static class EnabledEditTextHelper extends EditTextHelper {
        private final EditText editText;
        private final EmojiTextWatcher textWatcher;

        EnabledEditTextHelper(EditText editText, boolean expectInitializedEmojiCompat) {
            this.editText = editText;
            this.textWatcher = new EmojiTextWatcher(this.editText, expectInitializedEmojiCompat);
            this.editText.addTextChangedListener(this.textWatcher);
            this.editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        @Override
        void setEnabled(boolean enabled) {
            this.textWatcher.setEnabled(enabled);
        }

        @Override
        KeyListener wrapKeyListener(KeyListener keyListener) {
            // Already-wrapped listeners come back as is, so repeated calls never nest wrappers.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            }
            if (keyListener == null) {
                return null;
            }
            // Number listeners such as digit-only input are left unwrapped.
            if (keyListener instanceof NumberKeyListener) {
                return keyListener;
            }
            return new EmojiKeyListener(keyListener);
        }

        @Override
        InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
            // An already-wrapped connection is returned unchanged, so repeated calls never stack
            // wrappers.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            }
            return new EmojiInputConnection(this.editText, inputConnection, outAttrs);
        }
    }

    public EmojiEditTextHelper(EditText editText, boolean expectInitializedEmojiCompat) {
        // A null editText throws here with this message, before any helper is built.
        Preconditions.checkNotNull(editText, "editText cannot be null");
        this.helper = new EnabledEditTextHelper(editText, expectInitializedEmojiCompat);
    }

    public void setEnabled(boolean enabled) {
        this.helper.setEnabled(enabled);
    }

    public InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        // A null connection returns null without reaching the helper.
        if (inputConnection == null) {
            return null;
        }
        return this.helper.onCreateInputConnection(inputConnection, editorInfo);
    }

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return this.helper.wrapKeyListener(keyListener);
    }
}
