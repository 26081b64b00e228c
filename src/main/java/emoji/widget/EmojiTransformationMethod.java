/*
 * Wraps a TextView's transformation method. The original transform runs first, and its result goes
 * through EmojiCompat only once EmojiCompat has loaded successfully. Focus changes go to the
 * original method alone.
 */
package emoji.widget;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Applies the wrapped method first, then EmojiCompat processing once it has loaded.
 */
final class EmojiTransformationMethod implements TransformationMethod {
    private final TransformationMethod originalMethod;

    EmojiTransformationMethod(TransformationMethod originalMethod) {
        this.originalMethod = originalMethod;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (this.originalMethod != null) {
            // With no original method the source passes on as given.
            source = this.originalMethod.getTransformation(source, view);
        }
        // Before a successful load, or without a configured EmojiCompat, the text passes through
        // unprocessed. A null result stays null.
        if (source != null && EmojiCompat.isConfigured() && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(source);
        }
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (this.originalMethod != null) {
            // Focus has no effect on emoji processing, so only the wrapped method is told.
            this.originalMethod.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }

    /**
     * The wrapped method, possibly null.
     */
    TransformationMethod getOriginalMethod() {
        return this.originalMethod;
    }
}
