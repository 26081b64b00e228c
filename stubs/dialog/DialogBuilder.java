// Stand-in for the styled dialog library (served by no registry here). A plain
// android.app.Dialog built in code: header view, title, message, one button per addButton
// call, then footer view.
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class DialogBuilder extends Dialog {

    public enum Type { ALERT }

    public enum ButtonType { POSITIVE, DEFAULT }

    public enum ButtonAlignment { JUSTIFIED, END }

    /** Colour value meaning "keep the default". */
    private static final int DEFAULT_COLOUR = -1;

    private DialogBuilder(Builder b) {
        super(b.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(b.cancelable);
        setOnDismissListener(b.onDismissListener);

        Context c = b.context;
        int pad = dp(c, 16);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        if (b.headerView != null) {
            root.addView(b.headerView);
        }
        if (b.title != null) {
            TextView title = new TextView(c);
            title.setText(b.title);
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, pad / 2, 0, pad / 2);
            root.addView(title);
        }
        if (b.message != null) {
            TextView message = new TextView(c);
            message.setText(b.message);
            message.setPadding(0, 0, 0, pad);
            root.addView(message);
        }
        for (ButtonSpec spec : b.buttons) {
            root.addView(makeButton(c, spec));
        }
        if (b.footerView != null) {
            root.addView(b.footerView);
        }

        ScrollView scroll = new ScrollView(c);
        scroll.addView(root);
        setContentView(scroll);
    }

    private Button makeButton(Context c, final ButtonSpec spec) {
        Button button = new Button(c);
        button.setText(spec.text);
        // -1 is also Color.WHITE: on a coloured background it is taken as white text.
        if (spec.backgroundColour != DEFAULT_COLOUR) {
            button.setBackgroundColor(spec.backgroundColour);
            button.setTextColor(spec.textColour);
        } else if (spec.textColour != DEFAULT_COLOUR) {
            button.setTextColor(spec.textColour);
        }
        LinearLayout.LayoutParams params;
        if (spec.alignment == ButtonAlignment.END) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.topMargin = dp(c, 8);
        button.setLayoutParams(params);

        final int which = spec.type == ButtonType.POSITIVE
                ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEUTRAL;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spec.listener.onClick(DialogBuilder.this, which);
                // Like AlertDialog, any button closes the dialog; the guide's comments rely on
                // this. A second dismiss() from the listener is harmless.
                dismiss();
            }
        });
        return button;
    }

    private static int dp(Context c, int value) {
        return Math.round(value * c.getResources().getDisplayMetrics().density);
    }

    private static class ButtonSpec {
        String text;
        int textColour;
        int backgroundColour;
        ButtonType type;
        ButtonAlignment alignment;
        DialogInterface.OnClickListener listener;
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private String title;
        private String message;
        private View headerView;
        private View footerView;
        private DialogInterface.OnDismissListener onDismissListener;
        private final ArrayList<ButtonSpec> buttons = new ArrayList<ButtonSpec>();

        public Builder(Context context) {
            this.context = context;
        }

        /** ALERT is the only type, so there is nothing to store. */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** textColour and backgroundColour of -1 keep the default colours. */
        public Builder addButton(String text, int textColour, int backgroundColour,
                ButtonType type, ButtonAlignment alignment,
                DialogInterface.OnClickListener listener) {
            ButtonSpec spec = new ButtonSpec();
            spec.text = text;
            spec.textColour = textColour;
            spec.backgroundColour = backgroundColour;
            spec.type = type;
            spec.alignment = alignment;
            spec.listener = listener;
            buttons.add(spec);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder setHeaderView(View view) {
            this.headerView = view;
            return this;
        }

        public Builder setFooterView(View view) {
            this.footerView = view;
            return this;
        }

        public DialogBuilder create() {
            return new DialogBuilder(this);
        }
    }
}
