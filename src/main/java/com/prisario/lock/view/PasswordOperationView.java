/*
 * Runs one password operation at a time on shared state: the model, the step, the digits typed so
 * far, the unconfirmed first entry and the error count. setOperation derives the model, buildInput
 * attaches the matching viewer, and startStep lays out that step. Digit keys arrive through
 * onClick and typeDigit, and patterns through the PatternViewer callbacks; both end in onEntry,
 * which checks or stores the entry and moves the step. setNeedStyle must come before setOperation,
 * and setOperation before hasInput, clearInput or showUnlockSuccess, because the viewers exist
 * only once buildInput has run.
 */
package com.prisario.lock.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Arrays;

import app.applock.AppLockPreferences;
import app.applock.LockThemeManager;
import app.applock.WallpaperHelper;
import app.lock.VibratorHelper;
import entity.ColorItem;
import fingerprint.FingerprintManager;
import locker.app.safe.applocker.R;
import lockview.NumberViewer;
import lockview.PatternViewer;
import password.OnForgetPasswordListener;
import password.OnInputPasswordListener;

/**
 * The view of every password screen. It shows the number pad (model 1000 = 4 digits, 3000 = 6
 * digits) or the pattern grid (2000) in the current lock style and runs one operation:
 * "init_password" and "setting_number_4/_6/_pattern" take a new password twice and store it (and
 * its model); "verify_password" and "verify_pattern/number_4/number_6_password" compare with the
 * stored one; "modify_password" verifies, then takes a new one; "forget_password" checks the
 * security answer, then takes a new one; "setting_secret_guard"/"change_secret_guard" store a
 * security question and answer.
 */
public class PasswordOperationView extends FrameLayout implements View.OnClickListener, PatternViewer.Listener {

    /** Told of the operation's outcome and of taps on the view's controls. Every method is optional. */
    public interface OperationCallback {
        /** A stored password was replaced (change or recovery). */
        default void onPasswordChanged(String oldPassword, String newPassword) {
        }

        /** The entry matched the stored password, or was confirmed and stored, for model. */
        default void onPasswordAccepted(int model, String password) {
        }

        /** The back control left the operation (finish follows). */
        default void onCancel() {
        }

        /** A verification passed. */
        default void onUnlockSuccess() {
        }

        /** The operation is over (stored, skipped or cancelled): the host closes. */
        default void finish() {
        }

        /** A wrong entry; errorCount counts them since the last right one. */
        default void onPasswordError(int errorCount) {
        }

        /** style_switch, skin, re_lock_settings, skip, and fingerprint when no forget listener is set. */
        default void onOperationClick(View view) {
        }

        /** The operation moved to another step (verify, new entry, confirmation, question). */
        default void onStateChanged(int step) {
        }

        /**
         * Fires after clearInput, both when the host calls it and when the timed clear runs 600 ms
         * after a wrong entry.
         */
        default void onInputCleared() {
        }
    }

    /**
     * startStep treats every step up to STEP_CONFIRM as password entry and the higher ones as the
     * question panel, so the order of these values matters.
     */
    private static final int STEP_VERIFY = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;
    private static final int STEP_ANSWER = 3;
    private static final int STEP_SECRET = 4;
    /**
     * The number models appear as the literals 1000 and 3000; modelLength, storedPassword and save
     * treat every model other than 2000 and 3000 as the four-digit one.
     */
    private static final int MODEL_PATTERN = 2000;
    /**
     * Only reported through getMaxErrorCount; the view itself keeps accepting entries past this
     * count.
     */
    private static final int MAX_ERROR_COUNT = 3;
    private static final int ERROR_COLOR = 0xFFFF5252;
    /**
     * Preference keys of the security question and its answer. They are read at the answer and
     * secret steps and when updateHeader decides whether to show the forget link.
     */
    private static final String KEY_QUESTION = "save_secret_question";
    private static final String KEY_ANSWER = "save_secret_answer";

    private final AppCompatImageView background;
    private final ImageView back;
    private final View toolbarImageLayout;
    private final TextView toolbarTitle;
    private final View styleSwitch;
    private final View skin;
    private final View reLockSettings;
    private final ImageView appIcon;
    private final TextView appName;
    private final TextView message;
    private final FrameLayout input;
    private final ImageView fingerprint;
    private final TextView forget;
    private final View secretPanel;
    private final Spinner question;
    private final TextView questionText;
    private final EditText answer;
    /**
     * One shared Runnable lets removeCallbacks cancel the clear that showEntryError posts. A new
     * pattern stroke, an accepted key, a step change, showUnlockSuccess and release all cancel it.
     */
    private final Runnable clearAfterError = this::clearInput;
    /**
     * Digits typed so far; typeDigit drops keys past modelLength, so this never holds more than 4
     * or 6 characters.
     */
    private final StringBuilder digits = new StringBuilder();
    /**
     * No-op defaults let the view call these listeners before a host registers any; the calls are
     * unguarded, so a replacement must not be null.
     */
    private OperationCallback callback = new OperationCallback() {
    };
    private OnInputPasswordListener inputListener = new OnInputPasswordListener() {
    };
    /**
     * Null means no recovery: updateHeader hides the forget link, and onClick passes fingerprint
     * taps to callback.onOperationClick.
     */
    private OnForgetPasswordListener forgetListener;
    /**
     * Only the viewer of the current model is attached to input; buildInput replaces it on every
     * model change.
     */
    private NumberViewer numberViewer;
    private PatternViewer patternViewer;
    /**
     * Never null, because setOperation maps null to an empty string, so updateHeader calls
     * startsWith and endsWith on it directly.
     */
    private String operation = "";
    /**
     * Only buildInput reads this, so it takes effect at the next setOperation, refresh or
     * setPasswordType.
     */
    private boolean needStyle;
    private boolean showFingerprint;
    private boolean fingerprintFailed;
    /**
     * Visibilities the host asks for; updateHeader applies them only to verify operations and
     * hides both controls otherwise.
     */
    private int skinVisibility = VISIBLE;
    private int reLockVisibility = VISIBLE;
    /**
     * Picked by buildInput from the viewer's darkness; showMessage uses it for every message that
     * is not an error.
     */
    private int textColor = 0xFFFFFFFF;
    private int model;
    private int step;
    /**
     * Counts consecutive wrong verifications. A right entry or a new setOperation sets it back to
     * zero; a step change or a model switch does not.
     */
    private int errorCount;
    /**
     * The entry from STEP_NEW that is waiting for confirmation; null at every other point.
     */
    private String firstEntry;

    public PasswordOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view. Number keys get onClick later, through the viewer's
        // key listener in buildInput.
        inflate(context, R.layout.v4_password_operation_view, this);
        background = findViewById(R.id.v4_background);
        back = findViewById(R.id.v4_back);
        toolbarImageLayout = findViewById(R.id.toolbar_image_layout);
        toolbarTitle = findViewById(R.id.toolbar_title);
        styleSwitch = findViewById(R.id.style_switch);
        skin = findViewById(R.id.skin);
        reLockSettings = findViewById(R.id.re_lock_settings);
        appIcon = findViewById(R.id.v4_app_icon);
        appName = findViewById(R.id.v4_app_name);
        message = findViewById(R.id.v4_message);
        input = findViewById(R.id.v4_input);
        fingerprint = findViewById(R.id.fingerprint);
        forget = findViewById(R.id.v4_forget);
        secretPanel = findViewById(R.id.v4_secret_panel);
        question = findViewById(R.id.v4_question);
        questionText = findViewById(R.id.v4_question_text);
        answer = findViewById(R.id.secrecy_answer_edit);
        // The same string array is searched in startStep to preselect the saved question, so a
        // stored question must be one of its texts to be found.
        ArrayAdapter<CharSequence> questions = ArrayAdapter.createFromResource(context, R.array.v4_secret_questions, R.layout.v4_item_question);
        questions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        question.setAdapter(questions);
        // All of these land in onClick, which tells them apart by id.
        for (View v : new View[]{back, styleSwitch, skin, reLockSettings, fingerprint, forget,
                findViewById(R.id.v4_secret_confirm), findViewById(R.id.skip)}) {
            v.setOnClickListener(this);
        }
    }

    /** Whether the current lock style (look and wallpaper) is shown, as on the lock screens. */
    public void setNeedStyle(boolean needStyle) {
        this.needStyle = needStyle;
    }

    /** Whether fingerprint unlocking is offered while verifying (when it is enabled). */
    public void setShowFingerprint(boolean showFingerprint) {
        this.showFingerprint = showFingerprint;
        updateFingerprint();
    }

    /** Starts the operation: picks its password model, builds the input and shows its first step. */
    public void setOperation(String operation) {
        this.operation = operation == null ? "" : operation;
        // An explicit setting or verify operation fixes the model. Every other operation, such as
        // "verify_password", "modify_password" or "init_password", uses the stored current model.
        switch (this.operation) {
            case "setting_number_4":
            case "verify_number_4_password":
                model = 1000;
                break;
            case "setting_number_6":
            case "verify_number_6_password":
                model = 3000;
                break;
            case "setting_pattern":
            case "verify_pattern_password":
                model = MODEL_PATTERN;
                break;
            default:
                model = LockThemeManager.getPasswordModelValue();
        }
        // Starting over drops the error count and any unconfirmed first entry.
        errorCount = 0;
        firstEntry = null;
        // Must come before startStep, whose resetEntry works on the viewer built here.
        buildInput();
        // For example, "verify_pattern_password" starts at STEP_VERIFY with model 2000,
        // "setting_number_6" at STEP_NEW with 3000, and "change_secret_guard" at STEP_SECRET with
        // the stored model.
        if (this.operation.startsWith("verify") || "modify_password".equals(this.operation)) {
            startStep(STEP_VERIFY);
        } else if ("forget_password".equals(this.operation)) {
            startStep(STEP_ANSWER);
        } else if (this.operation.endsWith("secret_guard")) {
            startStep(STEP_SECRET);
        } else {
            startStep(STEP_NEW);
        }
    }

    public void setOperationCallback(OperationCallback callback) {
        this.callback = callback;
    }

    public void setOnInputPasswordListener(OnInputPasswordListener listener) {
        inputListener = listener;
    }

    public void setOnForgetPasswordListener(OnForgetPasswordListener listener) {
        // Recomputes the forget link's visibility at once, since it depends on this listener.
        forgetListener = listener;
        updateHeader();
    }

    public View getToolbarImageLayout() {
        return toolbarImageLayout;
    }

    public View getToolbarTitle() {
        return toolbarTitle;
    }

    public void setSkinVisibility(int visibility) {
        // Applied at once; updateHeader shows it only on verify operations.
        skinVisibility = visibility;
        updateHeader();
    }

    public void setReLockSettingVisibility(int visibility) {
        reLockVisibility = visibility;
        updateHeader();
    }

    /** Re-reads the stored model, style and settings and starts the operation over. */
    public void refresh() {
        // Repeats all of setOperation: the model is derived again, so a choice made with
        // switchStyle is undone for operations without a fixed model. The error count is reset and
        // the first step starts again.
        setOperation(operation);
    }

    /** The model shown: 1000, 3000 or 2000. */
    public int getPasswordType() {
        return model;
    }

    /** Shows model (a verification goes on with that model's password). */
    public void setPasswordType(int model) {
        // Keeps the current step, so a verification restarts on the new viewer with an empty entry
        // and that model's prompt; errorCount carries over.
        this.model = model;
        buildInput();
        startStep(step);
    }

    /** Wrong entries after which the lock screens record an intruder attempt. */
    public int getMaxErrorCount() {
        return MAX_ERROR_COUNT;
    }

    /** Whether a password of the stored model exists. */
    public boolean hasPassword() {
        // Checks the stored current model, not the model on screen.
        return !TextUtils.isEmpty(storedPassword(LockThemeManager.getPasswordModelValue()));
    }

    /** Whether a partial entry is on the view. */
    public boolean hasInput() {
        // Reads the viewer of the current model, which exists only after setOperation.
        return model == MODEL_PATTERN ? patternViewer.getCellCount() > 0 : digits.length() > 0;
    }

    /** Clears the entry (and reshuffles a random keyboard). */
    public void clearInput() {
        // Unlike resetEntry, this also notifies both listeners.
        resetEntry();
        inputListener.onInputReset();
        callback.onInputCleared();
    }

    /** Marks the entry as accepted and stops input until the next refresh. */
    public void showUnlockSuccess() {
        // Cancels any pending clear so the accepted state is not wiped. It fills every dot in the
        // normal colour and disables input; a later resetEntry, run on a step change or refresh,
        // turns input back on.
        removeCallbacks(clearAfterError);
        if (model == MODEL_PATTERN) {
            patternViewer.setEnabled(false);
        } else {
            numberViewer.setFilled(modelLength(), false);
            numberViewer.setKeysEnabled(false);
        }
    }

    /**
     * Verifies with the other password type, when the user has both (the model and the sub
     * model of the preferences).
     */
    public void switchStyle() {
        // For example, with primary model 1000 and sub model 2000 that has a stored pattern, a
        // view showing 1000 switches to 2000; with no such password alternateModel returns 0 and
        // nothing happens.
        int other = alternateModel();
        if (other != 0) {
            setPasswordType(other);
        }
    }

    /** Recovery: the owner is verified (answer or fingerprint), so a new password is taken. */
    public void reset() {
        // Keeps the current model, so the new password is taken and then saved for the model
        // shown.
        firstEntry = null;
        startStep(STEP_NEW);
    }

    /** Drops pending work; call when the host goes away. */
    public void release() {
        removeCallbacks(clearAfterError);
    }

    /** Whether the fingerprint control is offered (and the host should listen for a finger). */
    public boolean isFingerprintVisible() {
        // All three must hold, and the fingerprint is offered only at the verify step.
        return showFingerprint && step == STEP_VERIFY && FingerprintManager.getInstance().isEnabled();
    }

    public boolean isFingerprintFailed() {
        return fingerprintFailed;
    }

    /** Shows that the finger was not recognized, until resetFingerprintState. */
    public void onFingerprintFailed() {
        // The flag and the error message stay until resetFingerprintState or the next startStep
        // clears them.
        fingerprintFailed = true;
        showMessage(R.string.v4_fingerprint_failed, true);
    }

    public void resetFingerprintState() {
        fingerprintFailed = false;
        // Puts back the current step's prompt in the normal colour.
        showMessage(prompt(), false);
    }

    /** Shows the icon and name of the app being unlocked; unknown packages show this app. */
    public void bindPackage(String packageName) {
        PackageManager pm = getContext().getPackageManager();
        ApplicationInfo info;
        try {
            // A package that is not installed throws here; this app's own info is used in its
            // place, so an icon and label are always set.
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = getContext().getApplicationInfo();
        }
        appIcon.setImageDrawable(pm.getApplicationIcon(info));
        appName.setText(pm.getApplicationLabel(info));
    }

    @Override
    public void onClick(View v) {
        // Controls are told apart by id. Number keys are recognised instead as TextViews whose
        // grandparent is the number viewer.
        int id = v.getId();
        if (id == R.id.v4_back) {
            // At the answer step the forget listener hears of the cancel first; onCancel and
            // finish then always follow.
            if (step == STEP_ANSWER && forgetListener != null) {
                forgetListener.onCancel();
            }
            callback.onCancel();
            callback.finish();
        } else if (id == R.id.v4_key_delete) {
            deleteDigit();
        } else if (id == R.id.fingerprint && forgetListener != null) {
            forgetListener.onFingerprintClick();
        } else if (id == R.id.v4_forget) {
            forgetListener.onForgetPassword();
        } else if (id == R.id.v4_secret_confirm) {
            // The one confirm button serves both panel steps: it checks the answer while
            // recovering and stores a new question and answer otherwise.
            if (step == STEP_ANSWER) {
                checkAnswer();
            } else {
                saveSecret();
            }
        } else if (id == R.id.skip) {
            // The host receives the skip click before it is told to finish.
            callback.onOperationClick(v);
            callback.finish();
        } else if (v instanceof TextView && v.getParent() != null && v.getParent().getParent() == numberViewer) {
            typeDigit(((TextView) v).getText().toString());
        } else {
            callback.onOperationClick(v);
        }
    }

    @Override
    public void onPatternStart() {
        // A new stroke cancels a pending clear so it cannot wipe the pattern being drawn.
        removeCallbacks(clearAfterError);
        inputListener.onInputStart();
    }

    @Override
    public void onPatternCellAdded(int count) {
        // count is the number of cells in the pattern so far.
        touchFeedback();
        inputListener.onInputChanged(count);
    }

    /** A short buzz for each key or pattern cell while "Vibrate on touch" is on (its default). */
    private static void touchFeedback() {
        // The preference defaults to true, so feedback is on unless it has been turned off.
        if (AppLockPreferences.getInstance().getBoolean("save_open_vibration", true)) {
            VibratorHelper.getInstance().vibrateBriefly();
        }
    }

    @Override
    public void onPatternDetected(String pattern) {
        // A finished pattern goes through the same checks as a complete digit entry.
        onEntry(pattern);
    }

    private void typeDigit(String digit) {
        // During the 600 ms error display digits is still full, so keys are ignored until
        // clearAfterError empties it.
        if (digits.length() >= modelLength()) {
            return;
        }
        removeCallbacks(clearAfterError);
        touchFeedback();
        digits.append(digit);
        numberViewer.setFilled(digits.length(), false);
        // onInputStart fires only for the first digit of an entry; every digit fires
        // onInputChanged.
        if (digits.length() == 1) {
            inputListener.onInputStart();
        }
        inputListener.onInputChanged(digits.length());
        // For example, with model 3000 the sixth digit completes the entry and sends a six-digit
        // string such as "123456" to onEntry.
        if (digits.length() == modelLength()) {
            onEntry(digits.toString());
        }
    }

    private void deleteDigit() {
        // Delete does nothing on an empty entry.
        if (digits.length() == 0) {
            return;
        }
        digits.setLength(digits.length() - 1);
        numberViewer.setFilled(digits.length(), false);
        inputListener.onInputDeleted(digits.length());
    }

    /** A complete entry: digits of the model's length, or a finished pattern. */
    private void onEntry(String entry) {
        // Every complete entry is reported to the input listener before it is checked.
        inputListener.onInputComplete(entry);
        if (step == STEP_VERIFY) {
            // Compares with the stored password of the model shown, so after switchStyle the other
            // model's password is the one checked.
            if (entry.equals(storedPassword(model))) {
                errorCount = 0;
                callback.onPasswordAccepted(model, entry);
                // After a right entry, "modify_password" goes on to a new password; other
                // verifications report success and stay at the verify step.
                if ("modify_password".equals(operation)) {
                    startStep(STEP_NEW);
                } else {
                    callback.onUnlockSuccess();
                }
            } else {
                // A wrong entry never ends the operation: the error shows, the entry clears 600 ms
                // later, and the count rises by one.
                errorCount++;
                showEntryError(model == MODEL_PATTERN ? R.string.v4_wrong_pattern : R.string.v4_wrong_password);
                inputListener.onInputError(errorCount);
                callback.onPasswordError(errorCount);
            }
        } else if (step == STEP_NEW) {
            // A new pattern of fewer than four characters stays at STEP_NEW and shows an error. A
            // digit entry always has modelLength characters by the time it gets here.
            if (model == MODEL_PATTERN && entry.length() < 4) {
                showEntryError(R.string.v4_pattern_too_short);
                return;
            }
            firstEntry = entry;
            startStep(STEP_CONFIRM);
        } else if (entry.equals(firstEntry)) {
            save(entry);
        } else {
            // A mismatch starts over from the first entry. The message is set after startStep,
            // which would otherwise replace it with the prompt.
            firstEntry = null;
            startStep(STEP_NEW);
            showMessage(R.string.v4_mismatch, true);
        }
    }

    /**
     * Stores password as model's and makes model the current one; a previous model that keeps a
     * password becomes the sub model the lock screen can switch to.
     */
    private void save(String password) {
        AppLockPreferences prefs = AppLockPreferences.getInstance();
        // Read before it is overwritten, so that a change can be told apart from a first password.
        String old = storedPassword(model);
        // Model 3000 has its own slot; every model other than the pattern and 3000 writes the
        // four-digit slot.
        if (model == MODEL_PATTERN) {
            prefs.setSavePatternPassword(password);
        } else if (model == 3000) {
            prefs.setSaveNumberPassword6(password);
        } else {
            prefs.setSaveNumberPassword(password);
        }
        // For example, with current model 1000 holding a PIN and a new pattern saved, the sub
        // model becomes 1000 and the current model 2000, and alternateModel then offers the
        // switch.
        int previous = LockThemeManager.getPasswordModelValue();
        if (previous != model && !TextUtils.isEmpty(storedPassword(previous))) {
            prefs.setPasswordModelSub(previous);
        }
        LockThemeManager.setPasswordModel(model);
        // onPasswordChanged fires only when this model already had a password; onPasswordAccepted
        // and finish always follow.
        if (!TextUtils.isEmpty(old)) {
            callback.onPasswordChanged(old, password);
        }
        callback.onPasswordAccepted(model, password);
        callback.finish();
    }

    private void checkAnswer() {
        String stored = AppLockPreferences.getInstance().getString(KEY_ANSWER, "");
        // An empty stored answer never matches. The comparison ignores case and the whitespace
        // around the typed answer.
        if (!stored.isEmpty() && stored.equalsIgnoreCase(answer.getText().toString().trim())) {
            // Clears the typed answer, then reset keeps the model and asks for the new password.
            answer.setText("");
            reset();
        } else {
            showMessage(R.string.v4_wrong_answer, true);
        }
    }

    private void saveSecret() {
        // The answer is trimmed before it is stored, the same way checkAnswer trims the typed one.
        String text = answer.getText().toString().trim();
        if (text.isEmpty()) {
            showMessage(R.string.v4_answer_empty, true);
            return;
        }
        // The question is stored as its displayed text, which startStep looks up in the same array
        // to preselect it.
        AppLockPreferences.getInstance().putString(KEY_QUESTION, question.getSelectedItem().toString());
        AppLockPreferences.getInstance().putString(KEY_ANSWER, text);
        callback.finish();
    }

    private void showEntryError(int text) {
        // The message and the viewer both show the error; number mode fills every dot in the error
        // colour, and the full entry stays until the posted clear.
        showMessage(text, true);
        if (model == MODEL_PATTERN) {
            patternViewer.showError();
        } else {
            numberViewer.setFilled(modelLength(), true);
        }
        // Any earlier pending clear was already cancelled by the key or stroke that led here, so
        // only one is ever pending.
        postDelayed(clearAfterError, 600);
    }

    /** Creates the viewer of the shown model in the current style (or the plain one) and colours. */
    private void buildInput() {
        // The old viewer is dropped first, so only one viewer is ever attached.
        input.removeAllViews();
        boolean dark;
        if (model == MODEL_PATTERN) {
            patternViewer = LockThemeManager.createCurrentPatternViewer(needStyle);
            patternViewer.setListener(this);
            input.addView(patternViewer);
            dark = patternViewer.isDark();
        } else {
            numberViewer = LockThemeManager.createCurrentNumberViewer(needStyle);
            numberViewer.setLength(modelLength());
            // Keys call this view's onClick, which turns them into typeDigit calls.
            numberViewer.setOnKeyClickListener(this);
            input.addView(numberViewer);
            dark = numberViewer.isDark();
        }
        if (needStyle) {
            ColorItem style = LockThemeManager.getStyleForPasswordModel(model);
            // The app's Glide: a closing lock screen is already destroyed when it refreshes this view.
            LockThemeManager.loadStyleIcon(getContext().getApplicationContext(), background, style, WallpaperHelper.getWallpaperPath(model != MODEL_PATTERN, style.getId()));
        } else {
            // Without a style, the background image is removed and a fixed dark colour is used.
            background.setImageDrawable(null);
            setBackgroundColor(0xFF232639);
        }
        // White on a dark viewer and dark grey on a light one. It colours the labels, tints the
        // back and fingerprint icons, and is the normal message colour.
        textColor = dark ? 0xFFFFFFFF : 0xFF333333;
        for (TextView text : new TextView[]{toolbarTitle, findViewById(R.id.v4_logo_text), appName, forget,
                questionText, answer, findViewById(R.id.v4_forget_fingerprint_text),
                findViewById(R.id.forget_fingerprint_verify), findViewById(R.id.v4_secret_confirm), findViewById(R.id.skip)}) {
            text.setTextColor(textColor);
        }
        for (ImageView icon : new ImageView[]{back, fingerprint}) {
            icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void startStep(int step) {
        // The step is set first because resetEntry reads it to choose a random pad and prompt
        // reads it to choose the text.
        this.step = step;
        fingerprintFailed = false;
        resetEntry();
        // Steps 0 to 2 show the pad or pattern; steps 3 and 4 show the question panel.
        boolean entering = step <= STEP_CONFIRM;
        input.setVisibility(entering ? VISIBLE : GONE);
        secretPanel.setVisibility(entering ? GONE : VISIBLE);
        // At STEP_SECRET a spinner picks the question; at STEP_ANSWER the saved question shows as
        // plain text.
        question.setVisibility(step == STEP_SECRET ? VISIBLE : GONE);
        findViewById(R.id.forget_fingerprint_layout).setVisibility(step == STEP_SECRET ? VISIBLE : GONE);
        // Skip appears only while first setting a question ("setting_secret_guard"), never while
        // changing it.
        findViewById(R.id.skip).setVisibility(step == STEP_SECRET && "setting_secret_guard".equals(operation) ? VISIBLE : GONE);
        String savedQuestion = AppLockPreferences.getInstance().getString(KEY_QUESTION, "");
        questionText.setText(step == STEP_ANSWER ? savedQuestion : "");
        questionText.setVisibility(step == STEP_ANSWER ? VISIBLE : GONE);
        findViewById(R.id.forget_fingerprint_verify).setVisibility(step == STEP_ANSWER
                && AppLockPreferences.getInstance().isForgetFingerprintEnabled() ? VISIBLE : GONE);
        if (step == STEP_SECRET) {
            // indexOf gives -1 when no question is saved or the saved one is not in the array; the
            // first item is then selected.
            int index = Arrays.asList(getResources().getStringArray(R.array.v4_secret_questions)).indexOf(savedQuestion);
            question.setSelection(Math.max(index, 0));
        }
        if (model == MODEL_PATTERN) {
            // The pattern line is hidden only while verifying, and only when that preference is
            // on.
            patternViewer.setLineHidden(step == STEP_VERIFY && AppLockPreferences.getInstance().getBoolean("save_hide_line", false));
        }
        // At the answer step with no saved question, a no-question message replaces the usual
        // prompt.
        showMessage(step == STEP_ANSWER && savedQuestion.isEmpty() ? R.string.v4_no_question : prompt(), false);
        updateHeader();
        updateFingerprint();
        callback.onStateChanged(step);
    }

    /** Clears the entry without telling the listeners. */
    private void resetEntry() {
        // Cancelled here so a pending clear cannot wipe a later entry.
        removeCallbacks(clearAfterError);
        digits.setLength(0);
        if (model == MODEL_PATTERN) {
            patternViewer.clear();
            patternViewer.setEnabled(true);
        } else {
            numberViewer.setFilled(0, false);
            numberViewer.setKeysEnabled(true);
            // A random key order is used only while verifying, and only when the preference is on.
            numberViewer.setRandom(step == STEP_VERIFY && AppLockPreferences.getInstance().getBoolean("random_keyboard", false));
        }
    }

    private void updateHeader() {
        boolean verifying = operation.startsWith("verify");
        // Verify operations and "init_password" have no back control, so the user cannot leave
        // them from this view.
        back.setVisibility(verifying || "init_password".equals(operation) ? GONE : VISIBLE);
        // The switch appears only for "verify_password", not for the model-specific verifies, and
        // only when another model has a stored password.
        styleSwitch.setVisibility("verify_password".equals(operation) && alternateModel() != 0 ? VISIBLE : GONE);
        skin.setVisibility(verifying ? skinVisibility : GONE);
        reLockSettings.setVisibility(verifying ? reLockVisibility : GONE);
        // Verify operations keep an empty title. Any other operation not named below, such as
        // "init_password" or "setting_number_4", gets the set-password title.
        int title = 0;
        if ("modify_password".equals(operation)) {
            title = R.string.v4_title_change_password;
        } else if ("forget_password".equals(operation)) {
            title = R.string.v4_title_forget_password;
        } else if (operation.endsWith("secret_guard")) {
            title = R.string.v4_title_security_question;
        } else if (!verifying) {
            title = R.string.v4_title_set_password;
        }
        toolbarTitle.setText(title == 0 ? "" : getResources().getString(title));
        // The forget link needs the verify step, a forget listener, and either a saved question or
        // fingerprint recovery turned on.
        forget.setVisibility(step == STEP_VERIFY && forgetListener != null
                && (!AppLockPreferences.getInstance().getString(KEY_QUESTION, "").isEmpty()
                || AppLockPreferences.getInstance().isForgetFingerprintEnabled()) ? VISIBLE : GONE);
    }

    private void updateFingerprint() {
        boolean visible = isFingerprintVisible();
        // The pattern layout shows the standalone fingerprint icon, while the number pad shows its
        // own through setFingerprintEnabled.
        fingerprint.setVisibility(visible && model == MODEL_PATTERN ? VISIBLE : GONE);
        // Null until the first number viewer has been built.
        if (numberViewer != null) {
            numberViewer.setFingerprintEnabled(visible && model != MODEL_PATTERN);
        }
    }

    private int prompt() {
        boolean pattern = model == MODEL_PATTERN;
        switch (step) {
            case STEP_NEW:
                // For example, model 3000 asks for six new digits, and every other non-pattern
                // model asks for four.
                return pattern ? R.string.v4_new_pattern : model == 3000 ? R.string.v4_new_pin_6 : R.string.v4_new_pin_4;
            case STEP_CONFIRM:
                return pattern ? R.string.v4_confirm_pattern : R.string.v4_confirm_pin;
            case STEP_ANSWER:
                return R.string.v4_answer_question;
            case STEP_SECRET:
                return R.string.v4_set_question;
            default:
                // The default covers STEP_VERIFY.
                return pattern ? R.string.v4_draw_pattern : R.string.v4_enter_password;
        }
    }

    private void showMessage(int text, boolean error) {
        message.setText(text);
        message.setTextColor(error ? ERROR_COLOR : textColor);
    }

    private int modelLength() {
        // Model 3000 gets 6 digits and every other model 4; the pattern model never reads this.
        return model == 3000 ? 6 : 4;
    }

    /** The other model the user has a password for (primary ↔ sub), or 0. */
    private int alternateModel() {
        int primary = LockThemeManager.getPasswordModelValue();
        // The candidate is the sub model while the primary is shown, and the primary otherwise.
        // With primary 3000 and sub 2000, showing 3000 gives 2000 and showing 2000 gives 3000.
        int other = model == primary ? AppLockPreferences.getInstance().getPasswordModelSub() : primary;
        // The result is 0 when the candidate is unset, equals the shown model, or has no stored
        // password.
        return other != 0 && other != model && !TextUtils.isEmpty(storedPassword(other)) ? other : 0;
    }

    private static String storedPassword(int model) {
        AppLockPreferences prefs = AppLockPreferences.getInstance();
        // Three slots: the pattern, the six-digit PIN, and the four-digit PIN for any other model.
        return model == MODEL_PATTERN ? prefs.getSavePatternPassword()
                : model == 3000 ? prefs.getSaveNumberPassword6() : prefs.getSaveNumberPassword();
    }
}
