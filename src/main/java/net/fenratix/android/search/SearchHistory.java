/*
 * Keeps recent search suggestions per key in a static in-memory map and mirrors it to a JSON file
 * in the app cache directory. The map is loaded from that file on first use, and any read or parse
 * failure leaves an empty map. addRecentSuggestion writes the whole map back after each change,
 * and a logout listener registered at class load clears both the map and the file.
 */
package net.fenratix.android.search;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;

@SuppressWarnings("UnusedReturnValue")
public class SearchHistory {

    /**
     * Null means not loaded yet. loadHistory fills it and clearHistory resets it.
     */
    private static Map<String, List<String>> history = null;

    static {
        UserRepository.addLogoutListener(SearchHistory::clearHistory);
    }

    /**
     * Example: with ["a", "b"] under a key, adding "b" gives ["b", "a"] and a save, while adding
     * "a" changes nothing and writes nothing. A key with no list gets a new one.
     */
    public static void addRecentSuggestion(String key, String suggestion) {

        if (history == null) {
            history = loadHistory();
        }

        List<String> items = new ArrayList<>();
        if (history.get(key) != null) {
            items = history.get(key);
        }

        // if we already have this item somewhere in the
        // list but it's not zero index then move it to
        // zero index otherwise return.
        if (items.contains(suggestion)) {

            if (items.indexOf(suggestion) <= 0) {
                return;
            }
        }

        // Removing first makes sure the suggestion appears only once, at the front.
        items.remove(suggestion);
        items.add(0,suggestion);
        history.put(key, items);

        saveHistory();
    }

    /**
     * Returns true when the file is missing or was deleted, and false only when the delete fails.
     * The map is dropped either way.
     */
    public static boolean clearHistory() {
        history = null;
        File file = new File(App.getAppContext().getCacheDir(), "recent_suggestions.json");
        if (!file.exists())
            return true;
        if(file.delete())
            return true;
        else
            return false;
    }

    private static Map<String, List<String>> loadHistory() {

        if (history == null) {

            try {
                File historyFile =  new File(App.getAppContext().getCacheDir(), "recent_suggestions.json");
                String json = Logger.readFile(historyFile);
                Type collectionType = new TypeToken<Map<String, List<String>>>(){}.getType();
                history = BaseRepository.getGson2().fromJson(json, collectionType);

            } catch (Exception e) {
                history = new HashMap<>();
            }
        }

        // Covers a file that holds no JSON, for which Gson returns null instead of throwing.
        if (history == null) {
            history = new HashMap<>();
        }

        return history;
    }

    /**
     * Returns the list stored in the map itself, so changes to it change the history.
     */
    public static List<String> getRecentSuggestions(String key) {

        if (loadHistory().get(key) == null) {
            return new ArrayList<>();
        } else {
            return loadHistory().get(key);
        }

    }

    public static boolean hasHistory() {
        return loadHistory().keySet().size() > 0;
    }

    /**
     * A write failure is only printed, and the in-memory history is kept.
     */
    private static void saveHistory() {

        if (history == null) return;

        try {
            Logger.writeFile(new File(App.getAppContext().getCacheDir(), "recent_suggestions.json"), BaseRepository.getGson2().toJson(history));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
