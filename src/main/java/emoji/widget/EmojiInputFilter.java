/*
 * Filters text entering a TextView. Once EmojiCompat has loaded, the incoming range is processed
 * so that emoji get their spans. While EmojiCompat is still loading, the filter registers a weakly
 * held callback. When loading finishes, that callback processes the view's whole text and puts its
 * selection back through updateSelection's range checks. The filter and the callback share only
 * the TextView.
 */
package emoji.widget;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Runs typed or set text through EmojiCompat once it has loaded. Returning null keeps the text
 * as is.
 */
final class EmojiInputFilter implements InputFilter {
    /**
     * Created lazily, on the first filter call made while loading.
     */
    private EmojiCompat.InitCallback initCallback;
    private final TextView textView;

    EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    /**
     * One callback instance is reused so that it is registered only once.
     */
    private EmojiCompat.InitCallback getInitCallback() {
        if (this.initCallback == null) {
            this.initCallback = new WeakTextViewCallback(this.textView);
        }
        return this.initCallback;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (!EmojiCompat.isConfigured()) {
            // Null tells the framework to accept the source unchanged.
            return null;
        }
        int state = EmojiCompat.get().getLoadState();
        if (state == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            // Only the start..end range replaces the destination, so a partial range is cut out
            // first.
            CharSequence text = source;
            // For example, source "abc" with start 1 and end 3 gives "bc"; returning the whole
            // source would insert the "a" as well.
            if (start != 0 || end != source.length()) {
                text = source.subSequence(start, end);
            }
            if (!(text instanceof Spannable)) {
                // process needs a Spannable to add spans to, so plain text is wrapped first.
                text = new SpannableString(text);
            }
            // The range already starts at 0 because of the cut, so the whole text is processed.
            return EmojiCompat.get().process(text, 0, text.length());
        }
        // States 0 and 3 register the callback, as EmojiTextWatcher does. A failed load keeps
        // the text as is.
        if (state == EmojiCompat.LOAD_STATE_LOADING || state == EmojiCompat.LOAD_STATE_DEFAULT) {
            // getInitCallback returns the same object on every call, so repeated keystrokes during
            // loading pass the same instance.
            EmojiCompat.get().registerInitCallback(getInitCallback());
        }
        return null;
    }

    /**
     * Restores a selection read before processing. Negative or out of range positions are
     * ignored.
     */
    static void updateSelection(Spannable spannable, int start, int end) {
        if (spannable == null || start < 0 || end < 0) {
            return;
        }
        int length = spannable.length();
        // For example, with a length of 5, start 2 and end 7 return without changing the
        // selection.
        if (start > length || end > length) {
            return;
        }
        if (start == end) {
            // Equal ends give a collapsed cursor rather than an empty range.
            Selection.setSelection(spannable, start);
        } else {
            Selection.setSelection(spannable, start, end);
        }
    }

    private static class WeakTextViewCallback extends EmojiCompat.InitCallback {
        /**
         * Held weakly so the registered callback does not keep the view alive.
         */
        private final Reference textViewRef;

        WeakTextViewCallback(TextView textView) {
            this.textViewRef = new WeakReference(textView);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // Null once the view has been garbage collected; then there is nothing to update.
            TextView textView = (TextView) this.textViewRef.get();
            if (textView == null) {
                return;
            }
            CharSequence text = textView.getText();
            // Only Spannable text can be processed in place. Other text is left alone.
            if (text instanceof Spannable) {
                Spannable spannable = (Spannable) text;
                // The selection is read before processing and restored after it, through
                // updateSelection's checks.
                int selectionStart = Selection.getSelectionStart(spannable);
                int selectionEnd = Selection.getSelectionEnd(spannable);
                EmojiCompat.get().process(spannable);
                updateSelection(spannable, selectionStart, selectionEnd);
            }
        }
    }
}
