/*
 * Keeps a TextView's input filters and transformation method in step with an enabled flag. When
 * enabled, it adds one shared EmojiInputFilter and wraps the transformation in
 * EmojiTransformationMethod. When disabled, it strips every EmojiInputFilter and unwraps the
 * transformation. getFilters only returns a new array for the caller to set, while setEnabled
 * applies both changes to the view itself. The public methods forward to one of two helpers picked
 * at construction.
 */
package emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

/**
 * Chooses at construction whether filter and transformation changes follow only the enabled flag
 * or are also gated on EmojiCompat.isConfigured().
 */
public final class EmojiTextViewHelper {
    private final TextViewHelper helper;

    private static class EnabledTextViewHelper extends TextViewHelper {
        /**
         * Starts true, so getFilters adds the emoji filter before setEnabled is ever called.
         */
        private boolean enabled;
        /**
         * One filter instance per helper. addEmojiFilter checks by identity, so it can recognise
         * this exact filter.
         */
        private final EmojiInputFilter emojiFilter;
        private final TextView textView;

        EnabledTextViewHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * Appends the filter at the end when this exact instance is missing, for example [A, B]
         * becomes [A, B, emoji]. A different EmojiInputFilter instance already in the array does
         * not stop the append.
         */
        private InputFilter[] addEmojiFilter(InputFilter[] inputFilterArr) {
            int length = inputFilterArr.length;
            for (int i = 0; i < length; i++) {
                if (inputFilterArr[i] == this.emojiFilter) {
                    return inputFilterArr;
                }
            }
            InputFilter[] obj = new InputFilter[(inputFilterArr.length + 1)];
            System.arraycopy(inputFilterArr, 0, obj, 0, length);
            obj[length] = this.emojiFilter;
            return obj;
        }

        /**
         * Maps each position that holds any EmojiInputFilter to that filter, so removeEmojiFilters
         * can skip those positions.
         */
        private SparseArray collectEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray sparseArray = new SparseArray(1);
            for (int i = 0; i < inputFilterArr.length; i++) {
                InputFilter inputFilter = inputFilterArr[i];
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(i, inputFilter);
                }
            }
            return sparseArray;
        }

        /**
         * Copies every non-emoji filter in order. For example [A, E, B, E] has emoji filters at 1
         * and 3, giving a new array of length 2, [A, B]. With none found, the same array is
         * returned.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray collectEmojiFilters = collectEmojiFilters(inputFilterArr);
            if (collectEmojiFilters.size() == 0) {
                return inputFilterArr;
            }
            int length = inputFilterArr.length;
            InputFilter[] obj = new InputFilter[(inputFilterArr.length - collectEmojiFilters.size())];
            int i = 0;
            for (int i2 = 0; i2 < length; i2++) {
                if (collectEmojiFilters.indexOfKey(i2) < 0) {
                    obj[i] = inputFilterArr[i2];
                    i++;
                }
            }
            return obj;
        }

        private TransformationMethod unwrapTransformation(TransformationMethod transformationMethod) {
            // Unwraps only one level, returning the method the wrapper was built around.
            return transformationMethod instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod) transformationMethod).getOriginalMethod() : transformationMethod;
        }

        private void applyFilters() {
            this.textView.setFilters(getFilters(this.textView.getFilters()));
        }

        private TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            }
            // Password transformations are never wrapped, so masked text is not run through emoji
            // processing.
            if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            }
            return new EmojiTransformationMethod(transformationMethod);
        }

        @Override
        InputFilter[] getFilters(InputFilter[] inputFilterArr) {
            // Enabled adds the shared filter, and disabled removes all emoji filters.
            return !this.enabled ? removeEmojiFilters(inputFilterArr) : addEmojiFilter(inputFilterArr);
        }

        @Override
        void refreshTransformation(boolean refresh) {
            // A false argument does nothing, even when enabled.
            if (refresh) {
                updateTransformationMethod();
            }
        }

        @Override
        void setEnabled(boolean enabled) {
            // The flag is set first because both steps below read it to decide between wrapping
            // and unwrapping.
            this.enabled = enabled;
            updateTransformationMethod();
            applyFilters();
        }

        /**
         * Used by the gated helper when EmojiCompat is not configured. The flag is stored for
         * later calls and the view is left untouched.
         */
        void setEnabledWithoutUpdate(boolean enabled) {
            this.enabled = enabled;
        }

        void updateTransformationMethod() {
            // Reads the view's current method and sets the wrapped or unwrapped form back.
            this.textView.setTransformationMethod(transformationFor(this.textView.getTransformationMethod()));
        }

        TransformationMethod transformationFor(TransformationMethod transformationMethod) {
            return !this.enabled ? unwrapTransformation(transformationMethod) : wrapTransformation(transformationMethod);
        }
    }

    private static class GatedTextViewHelper extends TextViewHelper {
        private final EnabledTextViewHelper enabledHelper;

        GatedTextViewHelper(TextView textView) {
            this.enabledHelper = new EnabledTextViewHelper(textView);
        }

        /**
         * Bypasses whenever EmojiCompat.isConfigured() returns false. Filters then pass through untouched and
         * transformations are not refreshed.
         */
        private boolean shouldBypass() {
            return !EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] getFilters(InputFilter[] inputFilterArr) {
            return shouldBypass() ? inputFilterArr : this.enabledHelper.getFilters(inputFilterArr);
        }

        @Override
        void refreshTransformation(boolean refresh) {
            if (!shouldBypass()) {
                this.enabledHelper.refreshTransformation(refresh);
            }
        }

        @Override
        void setEnabled(boolean enabled) {
            if (shouldBypass()) {
                // The flag is still recorded, so getFilters and transformation refreshes follow it
                // once EmojiCompat is configured.
                this.enabledHelper.setEnabledWithoutUpdate(enabled);
            } else {
                this.enabledHelper.setEnabled(enabled);
            }
        }
    }

    private static abstract class TextViewHelper {
        abstract InputFilter[] getFilters(InputFilter[] inputFilterArr);

        abstract void refreshTransformation(boolean refresh);

        abstract void setEnabled(boolean enabled);

        /**
         * Private, yet the nested helpers can still extend it because they share the enclosing
         * class.
         */
        private TextViewHelper() {
        }
    }

    public EmojiTextViewHelper(TextView textView, boolean expectInitializedEmojiCompat) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // False picks the gated helper, which checks EmojiCompat.isConfigured on every call. True
        // acts on the view directly.
        if (!expectInitializedEmojiCompat) {
            this.helper = new GatedTextViewHelper(textView);
        } else {
            this.helper = new EnabledTextViewHelper(textView);
        }
    }

    public InputFilter[] getFilters(InputFilter[] inputFilterArr) {
        return this.helper.getFilters(inputFilterArr);
    }

    public void setEnabled(boolean enabled) {
        this.helper.setEnabled(enabled);
    }

    public void refreshTransformation(boolean refresh) {

        this.helper.refreshTransformation(refresh);

    }
}
