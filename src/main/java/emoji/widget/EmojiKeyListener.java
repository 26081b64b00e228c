/*
 * Wraps a KeyListener and passes every call through unchanged. The one exception is key down,
 * where EmojiCompat may handle the key against the content first.
 */
package emoji.widget;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Forwards every call to the wrapped listener. A key down may first delete a whole emoji.
 */
final class EmojiKeyListener implements KeyListener {
    private final KeyListener keyListener;

    EmojiKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public int getInputType() {
        // The input type stays that of the wrapped listener, so the choice of keyboard does not
        // change.
        return this.keyListener.getInputType();
    }

    @Override
    public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
        // A true result from EmojiCompat means it consumed the key, for example by deleting an
        // emoji, and the wrapped listener never sees it. Otherwise the wrapped listener decides.
        return EmojiCompat.handleOnKeyDown(content, keyCode, event) || this.keyListener.onKeyDown(view, content, keyCode, event);
    }

    @Override
    public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
        return this.keyListener.onKeyUp(view, content, keyCode, event);
    }

    @Override
    public boolean onKeyOther(View view, Editable content, KeyEvent event) {
        return this.keyListener.onKeyOther(view, content, event);
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
        this.keyListener.clearMetaKeyState(view, content, states);
    }
}
