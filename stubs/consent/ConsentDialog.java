// Stand-in for the consent dialog library (served by no registry here). A plain
// android.app.Dialog built in code: app icon and name, each ad provider with its privacy
// link, the app's privacy policy link, and one button per chosen option. It does not dismiss
// itself; the caller does.
package consent;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import app.ads.AdProvider;

public class ConsentDialog extends Dialog {

    private final ConsentListener listener;

    private ConsentDialog(Builder b) {
        super(b.context);
        listener = b.listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Context c = b.context;
        int pad = dp(c, 16);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(c);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        if (b.appIcon != null) {
            ImageView icon = new ImageView(c);
            icon.setImageDrawable(b.appIcon);
            int size = dp(c, 48);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.rightMargin = pad / 2;
            header.addView(icon, iconParams);
        }
        TextView name = new TextView(c);
        name.setText(b.appName);
        name.setTextSize(20);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(name);
        root.addView(header);

        // Index 0 is skipped: the app's list puts a "-- Select provider --" prompt there,
        // which is not an ad provider.
        for (int i = 1; i < b.providers.size(); i++) {
            AdProvider provider = (AdProvider) b.providers.get(i);
            root.addView(link(c, provider.getName() + ": " + provider.getPrivacyUrl(),
                    provider.getPrivacyUrl()));
        }
        root.addView(link(c, "Privacy policy: " + b.privacyPolicyUrl, b.privacyPolicyUrl));

        if (b.personalizedOption) {
            root.addView(button(c, "Personalised ads", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onConsentGiven();
                }
            }));
        }
        if (b.nonPersonalizedOption) {
            root.addView(button(c, "Non-personalised ads", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onConsentDenied();
                }
            }));
        }
        if (b.purchaseOption) {
            root.addView(button(c, "Buy ad-free version", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPurchaseRequested();
                }
            }));
        }

        ScrollView scroll = new ScrollView(c);
        scroll.addView(root);
        setContentView(scroll);
    }

    private TextView link(Context c, String text, final String url) {
        TextView view = new TextView(c);
        view.setText(text);
        view.setPadding(0, dp(c, 8), 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No browser: the URL stays readable in the text.
                }
            }
        });
        return view;
    }

    private static Button button(Context c, String text, View.OnClickListener onClick) {
        Button button = new Button(c);
        button.setText(text);
        button.setOnClickListener(onClick);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(c, 8);
        button.setLayoutParams(params);
        return button;
    }

    private static int dp(Context c, int value) {
        return Math.round(value * c.getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Context context;
        private final ArrayList<?> providers;
        private ConsentListener listener;
        private String appName;
        private Drawable appIcon;
        private String privacyPolicyUrl;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;
        private boolean purchaseOption;

        /** providers holds AdProvider items; index 0 is taken as a placeholder. */
        public Builder(Context context, ArrayList<?> providers) {
            this.context = context;
            this.providers = providers;
        }

        public Builder setListener(ConsentListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppIcon(Drawable appIcon) {
            this.appIcon = appIcon;
            return this;
        }

        public Builder setPrivacyPolicyUrl(String url) {
            this.privacyPolicyUrl = url;
            return this;
        }

        public Builder withPersonalizedOption() {
            personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public Builder withPurchaseOption() {
            purchaseOption = true;
            return this;
        }

        public ConsentDialog build() {
            return new ConsentDialog(this);
        }
    }
}
