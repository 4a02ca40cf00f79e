/*
 * Builds the first-run consent view inside a caller's container and records the user's agreement
 * in private shared preferences. shouldShow reads the stored flag. show inflates the view, turns
 * the policy name inside the message into a link, and wires agree and refuse; the link opens the
 * policy page with the caller's config. Agreeing stores the flag, removes the view and then calls
 * onAgreed; refusing only calls onRefused.
 */
package privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prisario.privacy.PrivacyPolicyActivity;

import cb.PolicyPageBuilder;

import locker.app.safe.applocker.R;

/**
 * The first-run privacy consent, shown inside a container of the welcome screen until the user
 * agrees once; the agreement is remembered.
 */
public class PrivacyDialogHelper {

    private static final String PREFS = "privacy_consent";
    private static final String KEY_AGREED = "agreed";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True until the user has agreed. */
    public static boolean shouldShow(Context context) {
        // Nothing stored yet reads as false, so a fresh install shows the consent.
        return !prefs(context).getBoolean(KEY_AGREED, false);
    }

    /**
     * Puts the consent (text with a link to the policy, refuse and agree) into container. dark
     * gives light text for a dark background; color is the agree button's colour.
     */
    public static void show(final Activity activity, final ViewGroup container, boolean dark, int color, final PrivacyDialogCallback callback) {
        // Inflated without attaching, so the view is added only once, at the end, after its
        // listeners are set.
        final View view = LayoutInflater.from(activity).inflate(R.layout.d4_privacy_consent, container, false);
        TextView message = view.findViewById(R.id.d4_message);
        String link = activity.getString(R.string.d4_privacy_policy);
        String text = activity.getString(R.string.d4_privacy_consent_message, link);
        SpannableString span = new SpannableString(text);
        // The format inserts the link text into the message, and its position there marks the
        // range the span covers.
        int start = text.indexOf(link);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The config is asked for on each tap, not when the view is built, so the callback
                // may change it in between.
                PrivacyDialogConfig config = callback.getConfig();
                PrivacyPolicyActivity.open(activity, new PolicyPageBuilder().setTitle(link)
                        .setAssetPath(config.privacyAsset).setAssetPathCn(config.privacyAssetCn)
                        .setUrl(config.privacyUrl).setUrlCn(config.privacyUrlCn));
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(span);
        // Without a link movement method the span is drawn but taps on it do nothing.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setTextColor(dark ? 0xDEFFFFFF : 0xDE000000);
        TextView agree = view.findViewById(R.id.d4_agree);
        agree.setBackgroundColor(color);
        agree.setOnClickListener(v -> {
            // The flag is written before the view goes, so shouldShow already returns false when
            // onAgreed runs.
            prefs(activity).edit().putBoolean(KEY_AGREED, true).apply();
            container.removeView(view);
            callback.onAgreed();
        });
        // Refusing leaves the view in place and the flag unset, so the consent shows again next
        // time.
        view.findViewById(R.id.d4_refuse).setOnClickListener(v -> callback.onRefused());
        container.addView(view);
    }
}
