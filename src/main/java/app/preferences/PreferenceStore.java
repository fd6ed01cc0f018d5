package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import sk.quavania.library.connection.Parser;

/**
 * Typed values kept as JSON in one SharedPreferences file. Changes are written by save().
 */
public class PreferenceStore {
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceStore open(Context context, String name, int mode) {
        return new PreferenceStore(context.getSharedPreferences(name, mode));
    }

    /**
     * Null when nothing is stored under the key or the value cannot be read as that type.
     */
    public <T> T get(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : Parser.parse(json, type);
    }

    public void put(String key, Object value) {
        edit().putString(key, Parser.writeJson(value));
    }

    public void remove(String key) {
        edit().remove(key);
    }

    public void save() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    private SharedPreferences.Editor edit() {
        if (editor == null)
            editor = preferences.edit();
        return editor;
    }
}
