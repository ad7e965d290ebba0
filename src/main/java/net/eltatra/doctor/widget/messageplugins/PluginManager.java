/*
 * Builds one instance of each of eight plugins, keyed by class name in a LinkedHashMap so that
 * their entrances keep the array's order, then shows the entrances straight away. Plugins read the
 * shared context, box, text field and chat target through the getters, and register notifiers that
 * notifyResultChanged calls with each screen result. The box is a single container whose content
 * resetAllPlugins and a plugin's entrance click replace in turn.
 */
package net.eltatra.doctor.widget.messageplugins;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's plugin box: holds the plugins, shows their entrances, knows the chat's target (a friend, a group,
 * a bulk list or a clinic room) and hands the screen's results to the plugins' notifiers.
 */
public class PluginManager {

	public interface ResultChangedNotifier {
		void notifyResultChanged(int requestCode, int resultCode, Intent data);
	}

	private final Context context;
	private final RelativeLayout pluginbox;
	private final EditText editText;
	/**
	 * targetBatch stays null and clinicRoom stays false until their setters run; the constructor
	 * sets only target and targetGroup.
	 */
	private String target, targetGroup, targetBatch;
	private boolean clinicRoom;
	private final List<ResultChangedNotifier> notifiers = new ArrayList<ResultChangedNotifier>();
	private final Map<String, MessagePlugin> plugins = new LinkedHashMap<String, MessagePlugin>();

	public PluginManager(Context context, RelativeLayout pluginbox, EditText editText, String target, String targetGroup) {
		this.context = context;
		this.pluginbox = pluginbox;
		this.editText = editText;
		this.target = target;
		this.targetGroup = targetGroup;
		for (MessagePlugin plugin : new MessagePlugin[] {new ImageMessagePlugin(this), new UsefulExpressionsPlugin(this), new ImojiMessagePlugin(this),
				new IllcaseMessagePlugin(this), new WebIllcaseMessagePlugin(this), new UserCardPlugin(this), new AddNumMessagePlugin(this),
				new PatientExchangePlugin(this)}) {
			// The key is the fully qualified class name, which getPlugin expects; a second plugin
			// of the same class would replace the first.
			plugins.put(plugin.getClass().getName(), plugin);
		}
		resetAllPlugins();
	}

	/** Every plugin back to its start, and the box showing their entrances. */
	public void resetAllPlugins() {
		pluginbox.removeAllViews();
		GridLayout entrances = new GridLayout(context);
		// Four to a row, so the eight entrances fill two rows.
		entrances.setColumnCount(4);
		for (MessagePlugin plugin : plugins.values()) {
			// Reset runs before the entrance is built, so each plugin starts clean when the grid
			// reappears.
			plugin.reset();
			entrances.addView(plugin.getEntrance());
		}
		pluginbox.addView(entrances);
	}

	public MessagePlugin getPlugin(String className) {
		return plugins.get(className);
	}

	public void addResultChangedNotifier(ResultChangedNotifier notifier) {
		// The list allows duplicates; containsNotifier lets a caller avoid adding the same
		// notifier twice.
		notifiers.add(notifier);
	}

	public boolean containsNotifier(ResultChangedNotifier notifier) {
		return notifiers.contains(notifier);
	}

	public void notifyResultChanged(int requestCode, int resultCode, Intent data) {
		// Iterating over a copy lets a notifier add others during the call without a
		// ConcurrentModificationException; notifiers added then first hear the next result.
		for (ResultChangedNotifier notifier : new ArrayList<ResultChangedNotifier>(notifiers)) {
			notifier.notifyResultChanged(requestCode, resultCode, data);
		}
	}

	public Context getContext() {
		return context;
	}

	public RelativeLayout getPluginbox() {
		return pluginbox;
	}

	public EditText getEditText() {
		return editText;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTargetGroup() {
		return targetGroup;
	}

	public void setTargetGroup(String targetGroup) {
		this.targetGroup = targetGroup;
	}

	public String getTargetBatch() {
		return targetBatch;
	}

	public void setTargetBatch(String targetBatch) {
		this.targetBatch = targetBatch;
	}

	public boolean isClinicRoom() {
		return clinicRoom;
	}

	public void setClinicRoom(boolean clinicRoom) {
		this.clinicRoom = clinicRoom;
	}
}
