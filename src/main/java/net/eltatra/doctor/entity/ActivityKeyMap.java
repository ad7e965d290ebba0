/*
 * Keeps a keyword-to-action lookup behind one lazily created shared instance. init starts a
 * background thread that fetches a JSON object mapping each action to an array of keywords, stores
 * a non-blank reply through AppUtils, reads the stored text back and merges it into a copy of the
 * current map. The volatile field then switches to that copy, so readers keep seeing the old map
 * until the switch.
 */
package net.eltatra.doctor.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import net.eltatra.doctor.manager.MessageManager;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.StringUtils;

public class ActivityKeyMap {

	private volatile static ActivityKeyMap instance = null;

	public static ActivityKeyMap getInstance() {
		if (instance == null) {
			synchronized (ActivityKeyMap.class) {
				if (instance == null) {
					instance = new ActivityKeyMap();
				}
			}
		}
		return instance;
	}

	private volatile Map<String, String> keywordActivityMap = null;

	private boolean init = false;

	public ActivityKeyMap() {
		// Sorts longer keys first and breaks length ties by reverse natural order, so "clinic"
		// precedes "doc" and "abd" precedes "abc"; only identical strings compare as equal.
		keywordActivityMap = new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				// specific to general
				return o1.length() > o2.length() ? -1 : (o1.length() < o2.length() ? 1 : o2.compareTo(o1));
			}
		});
	}

	public String getAction(String key) {
		return keywordActivityMap.get(key);
	}

	public Collection<String> getAllKeys() {
		return keywordActivityMap.keySet();
	}

	public void init() {
		if (!this.init) {
			this.init = !this.init;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Copying a TreeMap keeps its comparator, so merged keywords still iterate
					// longest first.
					final TreeMap<String, String> loaded = new TreeMap<String, String>((TreeMap<String, String>) keywordActivityMap);
					try {
						String result = MessageManager
								.connServerForKeyWordResult("http://203.0.113.10:8680/DoctorAPI/api/config/activityKeyword");
						if(!StringUtils.isNullOrBlank(result))
						{
							AppUtils.getInstance().setKeyWord(result);
						}
						// Reading back the stored text means a blank reply reuses whatever was
						// stored earlier.
						String json = AppUtils.getInstance().getKeyWord();
						Gson gson = new Gson();
						Map<String, String[]> results = gson.fromJson(json, new TypeToken<Map<String, String[]>>() {
						}.getType());
						for (String act : results.keySet()) {
							String[] keywords = results.get(act);
							if (keywords != null) {
								for (String keyword : keywords) {
									// A keyword listed under several actions ends up mapped to the
									// last action iterated.
									loaded.put(keyword, act);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs after a failure too, publishing whatever was merged before the
						// exception.
						keywordActivityMap = loaded;
					}
				}
			}).start();
		
		}
	}
}
