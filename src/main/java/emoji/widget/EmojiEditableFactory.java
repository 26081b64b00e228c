/*
 * Makes every Editable a SpannableStringBuilder, so EmojiCompat can add spans to edited text. It
 * hands out one private-constructor instance.
 */
package emoji.widget;

import android.text.Editable;
import android.text.SpannableStringBuilder;

/**
 * One shared factory, so every helper sets the same instance on its view.
 */
final class EmojiEditableFactory extends Editable.Factory {
    private static final EmojiEditableFactory INSTANCE = new EmojiEditableFactory();

    private EmojiEditableFactory() {
    }

    /**
     * Public because it hides Editable.Factory.getInstance().
     */
    public static Editable.Factory getInstance() {
        return INSTANCE;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        // A new builder on every call, holding the source's text and its spans.
        return new SpannableStringBuilder(source);
    }
}
