/*
 * Runs EmojiCompat over text as it is inserted into an EditText. It processes only the inserted
 * range, and only once EmojiCompat has loaded. While EmojiCompat is in its loading or default
 * state, the watcher registers a callback holding the view weakly. That callback reprocesses the
 * whole text when initialization finishes. Turning the watcher back on also reprocesses the whole
 * text, and any pending callback is unregistered on each on or off change.
 */
package emoji.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {
    /**
     * Created lazily by getInitCallback and reused after that, so later registrations pass the
     * same object.
     */
    private EmojiCompat.InitCallback initCallback;
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int emojiReplaceStrategy = EmojiCompat.REPLACE_STRATEGY_DEFAULT;
    private final EditText editText;
    private final boolean expectInitializedEmojiCompat;
    /**
     * Starts true. When false, onTextChanged skips all processing.
     */
    private boolean enabled;

    EmojiTextWatcher(EditText editText, boolean expectInitializedEmojiCompat) {
        this.editText = editText;
        this.expectInitializedEmojiCompat = expectInitializedEmojiCompat;
        this.enabled = true;
    }

    /**
     * Builds the callback on first use only, so register and unregister always work on the same
     * object.
     */
    private EmojiCompat.InitCallback getInitCallback() {
        if (this.initCallback == null) {
            this.initCallback = new WeakEditTextCallback(this.editText);
        }
        return this.initCallback;
    }

    /**
     * Runs only for a loaded EmojiCompat and a live, attached view. The selection is read before
     * processing and restored afterwards.
     */
    static void reprocessEditText(EditText editText, int state) {
        if (state == EmojiCompat.LOAD_STATE_SUCCEEDED && editText != null && editText.isAttachedToWindow()) {
            Editable text = editText.getEditableText();
            // The selection is read before processing, because process can replace characters with
            // spans and move the cursor.
            int selectionStart = Selection.getSelectionStart(text);
            int selectionEnd = Selection.getSelectionEnd(text);
            EmojiCompat.get().process(text);
            EmojiInputFilter.updateSelection(text, selectionStart, selectionEnd);
        }
    }

    /**
     * Processing runs only when the watcher is enabled and either expectInitializedEmojiCompat is
     * set or EmojiCompat.isConfigured() returns true.
     */
    private boolean shouldSkipProcessing() {
        if (this.enabled) {
            if (this.expectInitializedEmojiCompat || EmojiCompat.isConfigured()) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void setEnabled(boolean enabled) {
        // Setting the current value again does nothing.
        if (this.enabled != enabled) {
            if (this.initCallback != null) {
                // The pending callback is dropped on every change, whether turning on or off.
                EmojiCompat.get().unregisterInitCallback(this.initCallback);
            }
            this.enabled = enabled;
            if (enabled) {
                // If EmojiCompat has not loaded yet, reprocessEditText returns without doing
                // anything.
                reprocessEditText(this.editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // before <= count skips edits that remove text. For example, deleting one character gives
        // before 1 and count 0. Layout-editor previews are skipped too.
        if (!this.editText.isInEditMode() && !shouldSkipProcessing() &&  before <= count && charSequence instanceof Spannable) {
            int state = EmojiCompat.get().getLoadState();
            if (state != EmojiCompat.LOAD_STATE_LOADING) {
                if (state == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                    // The range covers only the inserted text: two characters typed at 5 give 5 to
                    // 7. The emoji limit and replace strategy keep their initial values, since
                    // nothing here changes them.
                    EmojiCompat.get().process((Spannable) charSequence, start, start + count, this.maxEmojiCount, this.emojiReplaceStrategy);
                    return;
                } else if (state != EmojiCompat.LOAD_STATE_DEFAULT) {
                    return;
                }
            }
            // The loading and default states register the callback. Any other state ignores the edit.
            EmojiCompat.get().registerInitCallback(getInitCallback());
        }
    }

    private static class WeakEditTextCallback extends EmojiCompat.InitCallback {
        /**
         * The reference is weak, so a registered callback does not keep the EditText alive. If the
         * view is collected, get returns null and reprocessEditText does nothing.
         */
        private final Reference textViewRef;

        WeakEditTextCallback(EditText editText) {
            this.textViewRef = new WeakReference(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            EmojiTextWatcher.reprocessEditText((EditText) this.textViewRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }
}
