package com.torrevio.mobile.strict;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.torrevio.mobile.Action;
import com.torrevio.mobile.AnswerMode;
import com.torrevio.mobile.CoreAction;
import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.OrderType;
import com.torrevio.mobile.Preference;
import com.torrevio.mobile.datasource.CoreField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the framework: actions and intents, preferences, resources by name, JSON, raw
 * resources and streams, and small algorithms.
 */
public final class Utils {

    /** Random numbers for shuffles and picks. */
    public static final Random RGEN = new Random();

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Utils() {
    }

    // Actions and intents

    /**
     * @return intent action of the app's package for the action, e.g. "com.example.app.SHOW_DATA"
     */
    public static String getAction(Context context, CoreAction action) {
        return context.getPackageName() + "." + action.getName();
    }

    /**
     * @param extras key and value pairs put into the intent
     */
    public static Intent createIntent(Context context, CoreAction action, Serializable... extras) {
        Intent intent = new Intent(getAction(context, action));
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], extras[i + 1]);
        }
        return intent;
    }

    public static Intent getHomeIntent(Context context) {
        return createIntent(context, Action.SHOW_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * @return intent opening the store page of the package
     */
    public static Intent getMarketIntent(Context context, String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /**
     * @return intent opening the store listing of the company's apps
     */
    public static Intent getMarketListIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:" + Uri.encode(CoreApplication.COMPANY_NAME)));
    }

    public static void startVideo(Context context, String videoId) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
    }

    // Preferences; a default is the string resource named by Preference.getDefaultKey()

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getDefault(Preference preference, Context context) {
        int id = getStringIdentifier(context, preference.getDefaultKey());
        return id > 0 ? context.getString(id) : null;
    }

    public static String getStringPreference(Preference preference, Context context) {
        return getPreferences(context).getString(preference.toString(), getDefault(preference, context));
    }

    public static int getIntPreference(Preference preference, Context context) {
        return getPreferences(context).getInt(preference.toString(), 0);
    }

    public static float getFloatPreference(Preference preference, float defaultValue, Context context) {
        return getPreferences(context).getFloat(preference.toString(), defaultValue);
    }

    private static boolean getBooleanPreference(Preference preference, Context context) {
        return getPreferences(context).getBoolean(preference.toString(),
                Boolean.parseBoolean(getDefault(preference, context)));
    }

    public static void storeStringPreference(Preference preference, Context context, String value) {
        getPreferences(context).edit().putString(preference.toString(), value).commit();
    }

    public static void storeIntPreference(Preference preference, Context context, int value) {
        getPreferences(context).edit().putInt(preference.toString(), value).commit();
    }

    public static void storeFloatPreference(Preference preference, Context context, float value) {
        getPreferences(context).edit().putFloat(preference.toString(), value).commit();
    }

    public static int getQuizSize(Context context) {
        return Integer.parseInt(getStringPreference(Preference.QUIZ_SIZE, context));
    }

    public static OrderType getExaminationOrder(Context context) {
        return OrderType.valueOf(getStringPreference(Preference.ORDER_TYPE, context));
    }

    public static AnswerMode getAnswerMode(Context context) {
        return AnswerMode.valueOf(getStringPreference(Preference.ANSWER_MODE, context));
    }

    public static boolean isTimerEnabled(Context context) {
        return getBooleanPreference(Preference.TIMER, context);
    }

    public static boolean isVibroMode(Context context) {
        return getBooleanPreference(Preference.VIBRATE_MODE, context);
    }

    /**
     * @return the test field chosen in the preferences, or the app's first test field
     */
    @SuppressWarnings("unchecked")
    public static CoreField getPracticeField(Context context) {
        CoreApplication<CoreField> app = (CoreApplication<CoreField>) context.getApplicationContext();
        String name = getStringPreference(Preference.PRACTICE_FIELD, context);
        CoreField field = name == null ? null : app.getTestField(name);
        return field != null ? field : app.getTestFields().get(0);
    }

    // Resources by name, 0 when there is none

    public static int getIdentifier(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringIdentifier(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableIdentifier(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getRawIdentifier(Context context, String name) {
        return getIdentifier(context, name, "raw");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * @return the string resource named after the field, or the field's name
     */
    public static String getFieldLabel(CoreField field, Context context) {
        int id = getStringIdentifier(context, field.getName());
        return id > 0 ? context.getString(id) : field.getName();
    }

    // JSON; a malformed dataset is a defect of the app, so errors are thrown unchecked

    public static JSONObject getJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        try {
            return array.getJSONObject(index);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONArray getJSONArray(JSONObject object, CoreField field) {
        try {
            return object.getJSONArray(field.getName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getJSONInt(JSONObject object, CoreField field) {
        try {
            return object.getInt(field.getName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getJSONString(JSONObject object, CoreField field) {
        try {
            return object.getString(field.getName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Raw resources and streams

    public static String readRawResource(Context context, String name) {
        return streamToString(context.getResources().openRawResource(getRawIdentifier(context, name)));
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String streamToString(InputStream is) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            is.close();
            return new String(bytes.toByteArray(), UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Algorithms

    /**
     * @return the MD5 digest of the text as 32 hexadecimal digits
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shuffles in place (Fisher-Yates).
     */
    public static void shuffleArray(int[] array) {
        for (int i = array.length - 1; i > 0; i--) {
            int j = RGEN.nextInt(i + 1);
            int swap = array[i];
            array[i] = array[j];
            array[j] = swap;
        }
    }

    /**
     * Shuffles in place (Fisher-Yates).
     */
    public static void shuffleArray(Object[] array) {
        for (int i = array.length - 1; i > 0; i--) {
            int j = RGEN.nextInt(i + 1);
            Object swap = array[i];
            array[i] = array[j];
            array[j] = swap;
        }
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * @return whether every word of the request starts a word of the content, case aside
     */
    public static boolean isContainsSimilarWords(String content, String request) {
        String[] contentWords = content.toLowerCase(Locale.getDefault()).split("[\\s\\p{Punct}]+");
        for (String word : request.toLowerCase(Locale.getDefault()).split("[\\s\\p{Punct}]+")) {
            boolean found = word.length() == 0;
            for (int i = 0; i < contentWords.length && !found; i++) {
                found = contentWords[i].startsWith(word);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
