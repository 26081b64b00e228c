/*
 * Checks that EmojiTextViewHelper, built with expectInitializedEmojiCompat true, adds at most one
 * EmojiInputFilter after a view's own filters. It also wraps the transformation method only once,
 * and disabling undoes both.
 */
package emoji.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** expectInitializedEmojiCompat=true only: the gated helper would consult EmojiCompat, which is not set up here. */
@RunWith(RobolectricTestRunner.class)
public class EmojiTextViewHelperTest {

    private static long emojiFilters(TextView view) {
        // Counts instances, so a duplicate filter would show as 2.
        return Arrays.stream(view.getFilters()).filter(f -> f instanceof EmojiInputFilter).count();
    }

    @Test
    public void emojiFilterIsAddedOnceAndRemovedWhenDisabled() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        InputFilter length = new InputFilter.LengthFilter(5);
        view.setFilters(new InputFilter[] {length});
        EmojiTextViewHelper helper = new EmojiTextViewHelper(view, true);

        // The length filter keeps its place first, and the emoji filter is appended after it.
        InputFilter[] added = helper.getFilters(view.getFilters());
        assertEquals(2, added.length);
        assertSame(length, added[0]);
        assertTrue(added[1] instanceof EmojiInputFilter);
        // The same array object comes back when the filter is already there.
        assertSame("already present: unchanged", added, helper.getFilters(added));

        view.setFilters(added);
        // Disabling takes only the emoji filter off the view; the length filter stays.
        helper.setEnabled(false);
        assertEquals(0, emojiFilters(view));
        assertEquals(1, view.getFilters().length);
        helper.setEnabled(true);
        assertEquals(1, emojiFilters(view));
    }

    @Test
    public void transformationIsWrappedWhileEnabledExceptForPasswords() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        TransformationMethod original = SingleLineTransformationMethod.getInstance();
        view.setTransformationMethod(original);
        EmojiTextViewHelper helper = new EmojiTextViewHelper(view, true);

        helper.setEnabled(true);
        // Once enabled and refreshed, the view's method becomes an EmojiTransformationMethod
        // around the original, not around another wrapper.
        helper.refreshTransformation(true);
        EmojiTransformationMethod wrapped = (EmojiTransformationMethod) view.getTransformationMethod();
        assertSame("no nesting", original, wrapped.getOriginalMethod());
        helper.setEnabled(false);
        assertSame(original, view.getTransformationMethod());

        PasswordTransformationMethod password = PasswordTransformationMethod.getInstance();
        // A password method is left as it is even when the helper is enabled.
        view.setTransformationMethod(password);
        helper.setEnabled(true);
        assertSame(password, view.getTransformationMethod());
    }
}
