/*
 * Builds a PIN pad entirely in code: a row of dot views, then four rows of three 72dp keys. The
 * constructor creates every view once, keeps the ten digit TextViews in digitKeys and the
 * fingerprint icon in fingerprintKey, then calls setRandom and setLength to label the keys and
 * draw four empty dots. Afterwards setRandom only relabels keys, setLength rebuilds the dots and
 * setFilled recolours them. Every key click goes to the one listener from setOnKeyClickListener.
 */
package lockview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import locker.app.safe.applocker.R;

/**
 * A number pad in one look: a row of dots for the typed digits over a 3×4 grid of round keys
 * (1–9, fingerprint, 0, delete). Subclasses pick the look. The host hears every key through one
 * click listener: a digit key's text is its digit, the delete key has id v4_key_delete and the
 * fingerprint key id fingerprint.
 */
public class NumberViewer extends LinearLayout {
    /**
     * Key backgrounds chosen by subclasses: none, an outlined circle, or a translucent filled
     * circle.
     */
    protected static final int KEYS_PLAIN = 0;
    protected static final int KEYS_RING = 1;
    protected static final int KEYS_FILLED = 2;
    private static final int ERROR_COLOR = 0xFFFF5252;

    private final boolean dark;
    private final int color;
    private final LinearLayout dots;
    private final List<View> keys = new ArrayList<>();
    /**
     * Indexed by grid slot: slots 0–8 fill the top three rows, and slot 10, the bottom middle key,
     * is stored at index 9.
     */
    private final TextView[] digitKeys = new TextView[10];
    private final ImageView fingerprintKey;
    private OnClickListener keyListener;
    private int filled;
    private boolean error;

    protected NumberViewer(Context context, boolean dark, int keyShape) {
        super(context);
        this.dark = dark;
        color = dark ? 0xFFFFFFFF : 0xFF333333;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(24)));
        ImageView fingerprint = null;
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            LayoutParams lineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lineParams.topMargin = dp(row == 0 ? 24 : 12);
            addView(line, lineParams);
            for (int col = 0; col < 3; col++) {
                // Slots run 0–11 row by row, so row 3 gives 9 (the fingerprint, left), 10 (a
                // digit) and 11 (delete, right).
                int position = row * 3 + col;
                View key;
                if (position == 9 || position == 11) {
                    ImageView icon = new ImageView(context);
                    icon.setId(position == 9 ? R.id.fingerprint : R.id.v4_key_delete);
                    icon.setImageResource(position == 9 ? R.drawable.v4_ic_fingerprint : R.drawable.v4_ic_delete);
                    icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    icon.setPadding(dp(20), dp(20), dp(20), dp(20));
                    key = icon;
                    if (position == 9) {
                        fingerprint = icon;
                        // INVISIBLE rather than GONE, so the bottom row keeps its width and the
                        // middle key stays centred.
                        icon.setVisibility(INVISIBLE);
                    }
                } else {
                    TextView digit = new TextView(context);
                    digit.setGravity(Gravity.CENTER);
                    digit.setTextSize(28);
                    digit.setTextColor(color);
                    if (keyShape != KEYS_PLAIN) {
                        GradientDrawable shape = new GradientDrawable();
                        shape.setShape(GradientDrawable.OVAL);
                        if (keyShape == KEYS_RING) {
                            // Masking keeps the RGB and sets alpha to 0x80, about half opacity;
                            // the filled style below uses 0x26, about 15%.
                            shape.setStroke(dp(1), color & 0x80FFFFFF);
                        } else {
                            shape.setColor(color & 0x26FFFFFF);
                        }
                        digit.setBackground(shape);
                    }
                    digitKeys[position == 10 ? 9 : position] = digit;
                    key = digit;
                }
                // keyListener is read at click time, so a listener set after construction still
                // hears clicks.
                key.setOnClickListener(v -> {
                    if (keyListener != null) {
                        keyListener.onClick(v);
                    }
                });
                keys.add(key);
                LayoutParams keyParams = new LayoutParams(dp(72), dp(72));
                keyParams.leftMargin = keyParams.rightMargin = dp(12);
                line.addView(key, keyParams);
            }
        }
        fingerprintKey = fingerprint;
        // Keys have no text until setRandom runs; setLength(4) gives the default four dots.
        setRandom(false);
        setLength(4);
    }

    public void setOnKeyClickListener(OnClickListener listener) {
        keyListener = listener;
    }

    public void setFingerprintEnabled(boolean enabled) {
        fingerprintKey.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    /** Lays the digits out in order, or shuffled (the random keyboard setting). */
    public void setRandom(boolean random) {
        List<Integer> digits = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            // i % 10 turns 1..10 into 1–9 then 0, so in order the bottom-middle key reads 0.
            digits.add(i % 10);
        }
        if (random) {
            Collections.shuffle(digits);
        }
        for (int i = 0; i < 10; i++) {
            // digits.get(i) goes to digitKeys[i]; shuffling moves only the digits, never the
            // fingerprint and delete keys.
            digitKeys[i].setText(String.valueOf(digits.get(i)));
        }
    }

    /** The number of digits of the password: the number of dots. */
    public void setLength(int length) {
        dots.removeAllViews();
        for (int i = 0; i < length; i++) {
            LayoutParams params = new LayoutParams(dp(12), dp(12));
            params.leftMargin = params.rightMargin = dp(8);
            dots.addView(new View(getContext()), params);
        }
        setFilled(0, false);
    }

    /** Fills the first count dots; error draws them all in the error colour. */
    public void setFilled(int count, boolean error) {
        filled = count;
        this.error = error;
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            int dotColor = error ? ERROR_COLOR : color;
            // On error every dot is solid red. Otherwise the first count dots are solid and the
            // rest outlined; for example, count 2 of 4 gives two solid dots and two rings. A count
            // above the number of dots fills them all.
            if (error || i < filled) {
                dot.setColor(dotColor);
            } else {
                dot.setStroke(dp(1), dotColor);
            }
            dots.getChildAt(i).setBackground(dot);
        }
    }

    public void setKeysEnabled(boolean enabled) {
        for (View key : keys) {
            key.setEnabled(enabled);
            key.setClickable(enabled);
        }
    }

    /** A dark look draws light keys: it sits on a dark wallpaper. */
    public boolean isDark() {
        return dark;
    }

    private int dp(float value) {
        // Rounds dp times screen density; for example, 72dp at density 2.0 gives 144 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
