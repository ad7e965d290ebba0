/*
 * Keeps a map from keyword to action name, shared through one lazily created instance. `init()`
 * starts a single background thread that fetches keyword JSON from a server and saves it to
 * preferences when it is not blank. The thread then reads the saved copy back and turns each
 * action's keyword array into keyword-to-action entries. `getAction` and `getAllKeys` read the
 * same map at any time, so before the thread finishes they see an empty or partly filled map.
 */
package net.eltatra.doctor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import net.eltatra.doctor.util.NetworkDataClient;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;

public class ActivityKeywordRegistry {

    /**
     * Volatile so the double-checked lock in `getInstance` never hands another thread a partly
     * built registry.
     */
    private static volatile ActivityKeywordRegistry instance = null;
    private Map<String, String> keywordActivityMap = null;
    private boolean init = false;

    public ActivityKeywordRegistry() {
        // longer keywords sort first, equal lengths in reverse order
        keywordActivityMap = new ConcurrentSkipListMap<String, String>(new Comparator<String>() {
            public int compare(String o1, String o2) {
                // Longer strings come first; among equal lengths the order is reversed, e.g. "abc"
                // before "ab", and "ba" before "ab". Equal strings compare as 0, so a repeated
                // keyword replaces the earlier entry.
                return o1.length() > o2.length() ? -1 : o1.length() < o2.length() ? 1 : o2.compareTo(o1);
            }
        });
    }

    public static ActivityKeywordRegistry getInstance() {
        if (instance == null) {
            synchronized (ActivityKeywordRegistry.class) {
                if (instance == null) {
                    instance = new ActivityKeywordRegistry();
                }
            }
        }
        return instance;
    }

    public String getAction(String keyword) {
        return keywordActivityMap.get(keyword);
    }

    public Collection<String> getAllKeys() {
        // This is a live view of the map's keys, iterated longest first, and it changes while the
        // loader thread is still adding keys.
        return keywordActivityMap.keySet();
    }

    public synchronized void init() {
        if (!init) {
            // The flag flips on the first call only, so later calls start no thread, even if the
            // first load failed.
            init = !init;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        /*update keyword*/
                        String keyWordJson = NetworkDataClient.connServerForKeyWordResult("http://203.0.113.10:18680/DoctorAPI/api/config/activityKeyword");
                        if(!StringUtils.isNullOrBlank(keyWordJson)){
                            PrefsHelper.getInstance().setKeyWord(keyWordJson);
                        }

                        // The saved copy is read back even when the fetch returned nothing, so a
                        // failed request falls back to the JSON stored by an earlier run.
                        keyWordJson = PrefsHelper.getInstance().getKeyWord();

                        Map<String, String[]> activityMap =
                                new Gson().fromJson(keyWordJson,
                                        new TypeToken<Map<String, String[]>>() {
                                        }.getType());

                        for (String key : activityMap.keySet()) {
                            String[] values = activityMap.get(key);
                            if (values != null) {
                                for (String value : values) {
                                    // The JSON maps each action to its keywords, and this stores
                                    // it the other way round; a keyword listed under two actions
                                    // keeps whichever action is iterated last.
                                    keywordActivityMap.put(value, key);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, such as a parse error or a null map, is only printed, and
                        // the map keeps the entries added so far.
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }
}
