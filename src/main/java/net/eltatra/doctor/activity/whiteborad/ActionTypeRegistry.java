package net.eltatra.doctor.activity.whiteborad;

import java.util.HashMap;
import java.util.Map;

/** Which class makes the marks of each kind (by ActionType value). */
public class ActionTypeRegistry {

	private static final ActionTypeRegistry instance = new ActionTypeRegistry();
	private final Map<Integer, Class<? extends Logger>> types = new HashMap<Integer, Class<? extends Logger>>();

	public static ActionTypeRegistry getInstance() {
		return instance;
	}

	public void addSupportActionType(int type, Class<? extends Logger> action) {
		types.put(type, action);
	}

	/** A new, empty mark of the given kind. */
	Logger create(int type) {
		try {
			return types.get(type).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("unsupported action type " + type, e);
		}
	}
}
