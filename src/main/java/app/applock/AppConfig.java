/*
 * Holds fixed per-app settings read elsewhere: privacy policy addresses with optional owner and
 * contact values, the bundled TTS voice assets, a check for preset credentials, a check against a
 * fixed set of activity class names, and theme setup. Every member is a static method and the
 * class holds no fields, so calls can come in any order with no setup. The theme methods hand work
 * to ThemeManager, AccreditUtils and an external theme setting activity rather than keeping state
 * here.
 */
package app.applock;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.lock.activity.ThemeSettingActivityExternal;

import java.util.List;

import util.AccreditUtils;
import theme.ThemeManager;
import theme.ThemeColors;
import theme.ThemeConfig;
import sound.TtsVoice;

import locker.app.safe.applocker.R;

/**
 * App 定制化配置
 */
public class AppConfig {

    /** 隐私政策地址（简体中文） */
    public static String getPrivacyPolicyUrlCn() {
        // Both policy getters return constant strings, so moving the hosted page means editing
        // these literals.
        return "https://policy.example/applocker/AppPrivacy_cn.html";
    }

    /** 隐私政策地址（英文） */
    public static String getPrivacyPolicyUrl() {
        return "https://policy.example/applocker/AppPrivacy.html";
    }

    /** 隐私政策中的所有者；null 时页面使用应用名 */
    public static String getPrivacyOwner() {
        // A non-null return here replaces the app-name fallback with the given owner text.
        return null;
    }

    /** 隐私政策中的联系方式；null 时页面使用默认联系方式 */
    public static String getPrivacyContact() {
        return null;
    }

    /**
     * 添加 TTS 语音配置
     *
     * @param maleList   男声列表
     * @param femaleList 女声列表
     */
    public static void addTtsVoices(List<TtsVoice> maleList, List<TtsVoice> femaleList) {
        // Entries are appended, not replaced, so anything already in the caller's lists stays and
        // both lists must be non-null and mutable. An immutable list such as one from List.of
        // throws UnsupportedOperationException here. Each list gets 21 entries, one per language
        // code, with the asset path built as tts/<male|female>/<code>.mp3. The third argument is
        // passed through per asset as written.
        maleList.add(new TtsVoice("ar", "tts/male/ar.mp3", 2472));
        maleList.add(new TtsVoice("de", "tts/male/de.mp3", 2304));
        maleList.add(new TtsVoice("en", "tts/male/en.mp3", 2040));
        maleList.add(new TtsVoice("es", "tts/male/es.mp3", 1320));
        maleList.add(new TtsVoice("fa", "tts/male/fa.mp3", 2136));
        maleList.add(new TtsVoice("fil", "tts/male/fil.mp3", 2112));
        maleList.add(new TtsVoice("fr", "tts/male/fr.mp3", 1992));
        maleList.add(new TtsVoice("he", "tts/male/he.mp3", 2544));
        maleList.add(new TtsVoice("hi", "tts/male/hi.mp3", 2592));
        maleList.add(new TtsVoice("in", "tts/male/in.mp3", 2184));
        maleList.add(new TtsVoice("it", "tts/male/it.mp3", 2592));
        maleList.add(new TtsVoice("ja", "tts/male/ja.mp3", 2160));
        maleList.add(new TtsVoice("ko", "tts/male/ko.mp3", 1680));
        maleList.add(new TtsVoice("ms", "tts/male/ms.mp3", 2280));
        maleList.add(new TtsVoice("nl", "tts/male/nl.mp3", 2544));
        maleList.add(new TtsVoice("pt", "tts/male/pt.mp3", 2400));
        maleList.add(new TtsVoice("ru", "tts/male/ru.mp3", 2184));
        maleList.add(new TtsVoice("th", "tts/male/th.mp3", 2304));
        maleList.add(new TtsVoice("tr", "tts/male/tr.mp3", 2184));
        maleList.add(new TtsVoice("vi", "tts/male/vi.mp3", 2064));
        maleList.add(new TtsVoice("zh", "tts/male/zh.mp3", 2112));

        // The female list uses the same codes in the same order, but its third values differ per
        // asset, so values cannot be copied between the two lists.
        femaleList.add(new TtsVoice("ar", "tts/female/ar.mp3", 2304));
        femaleList.add(new TtsVoice("de", "tts/female/de.mp3", 2280));
        femaleList.add(new TtsVoice("en", "tts/female/en.mp3", 1968));
        femaleList.add(new TtsVoice("es", "tts/female/es.mp3", 2064));
        femaleList.add(new TtsVoice("fa", "tts/female/fa.mp3", 1992));
        femaleList.add(new TtsVoice("fil", "tts/female/fil.mp3", 2112));
        femaleList.add(new TtsVoice("fr", "tts/female/fr.mp3", 2136));
        femaleList.add(new TtsVoice("he", "tts/female/he.mp3", 2352));
        femaleList.add(new TtsVoice("hi", "tts/female/hi.mp3", 2568));
        femaleList.add(new TtsVoice("in", "tts/female/in.mp3", 2544));
        femaleList.add(new TtsVoice("it", "tts/female/it.mp3", 2520));
        femaleList.add(new TtsVoice("ja", "tts/female/ja.mp3", 2304));
        femaleList.add(new TtsVoice("ko", "tts/female/ko.mp3", 2592));
        femaleList.add(new TtsVoice("ms", "tts/female/ms.mp3", 2592));
        femaleList.add(new TtsVoice("nl", "tts/female/nl.mp3", 2592));
        femaleList.add(new TtsVoice("pt", "tts/female/pt.mp3", 1776));
        femaleList.add(new TtsVoice("ru", "tts/female/ru.mp3", 2352));
        femaleList.add(new TtsVoice("th", "tts/female/th.mp3", 2376));
        femaleList.add(new TtsVoice("tr", "tts/female/tr.mp3", 2040));
        femaleList.add(new TtsVoice("vi", "tts/female/vi.mp3", 2040));
        femaleList.add(new TtsVoice("zh", "tts/female/zh.mp3", 1680));
    }

    /**
     * 是否为 App 预设凭证
     * <p>
     * 预设凭证包括：
     * - 数字密码：0001=0025/0026/0027/0028，0002=0010/0015/0016/0025
     * - 图案密码：0002=0011/0013/0025/0029
     */
    public static boolean isPresetCredential(String id, String type, String content) {
        // type and id are matched case-insensitively, and a null type or id simply fails those
        // comparisons. content is switched on and matched exactly, so it must be non-null once a
        // type and id pair matches. For example, ("0002", "NUMBER", "0025") returns true from the
        // second switch, while ("0001", "pattern", "0025") returns false because the pattern
        // branch only accepts id 0002.
        if ("number".equalsIgnoreCase(type))
        {
            if ("0001".equalsIgnoreCase(id))
            {
                switch (content)
                {
                    case "0025":
                    case "0026":
                    case "0027":
                    case "0028":
                        return true;
                }
            }
            // This is a separate if rather than else-if, but the two ids never both match. Content
            // that misses a switch falls through to the later checks and ends at false.
            if ("0002".equalsIgnoreCase(id))
            {
                switch (content)
                {
                    case "0010":
                    case "0015":
                    case "0016":
                    case "0025":
                        return true;
                }
            }
        }
        if ("pattern".equalsIgnoreCase(type) && "0002".equalsIgnoreCase(id))
        {
            switch (content)
            {
                case "0013":
                case "0011":
                case "0029":
                case "0025":
                    return true;
            }
        }
        return false;
    }

    /**
     * Matches six fully qualified class names exactly and case-sensitively. A null name throws
     * NullPointerException from the String switch. A new activity of this kind only counts if its
     * full name is listed here.
     */
    public static boolean isDisguiseActivity(String activityName) {
        switch (activityName) {
            case "com.prisario.lock.activity.CompassCccActivity":
            case "com.prisario.lock.activity.WeatherCccActivity":
            case "com.prisario.lock.activity.CalculatorCccActivity":
            case "com.prisario.lock.activity.CompassDddActivity":
            case "com.prisario.lock.activity.WeatherDddActivity":
            case "com.prisario.lock.activity.CalculatorDddActivity":
                return true;
            default:
                return false;
        }
    }

    /**
     * 打开主题设置页面
     */
    public static void openThemeSettings(Context context, boolean allowPrivate, int passwordType) {
        // Hands off to the external theme setting activity, which receives the context and
        // passwordType.
        ThemeSettingActivityExternal.startWithPasswordType(context, passwordType);
    }

    /**
     * Only the common colors are set. Both the primary and the secondary background take the app's
     * activity background color resource, so the themed screens match the app background.
     */
    public static void initThemeColors(Application application) {
        ThemeConfig config = new ThemeConfig();
        ThemeColors commonColors = new ThemeColors();
        int appBgColor = application.getResources().getColor(R.color.activity_background_color);
        commonColors.setBackgroundColor(appBgColor);
        commonColors.setSecondaryBackgroundColor(appBgColor);
        config.setCommonColors(commonColors);
        ThemeManager.getInstance().setConfig(config, true);
    }

    public static void applyActivityTheme(AppCompatActivity activity, int passwordType) {
        // AccreditUtils is initialised with the activity before the two status bar calls. The bar
        // color is then picked from passwordType.
        AccreditUtils.init(activity);
        AccreditUtils.setLightStatusBar(activity, false);
        AccreditUtils.setStatusBarColor(activity, passwordType, false);
    }
}
