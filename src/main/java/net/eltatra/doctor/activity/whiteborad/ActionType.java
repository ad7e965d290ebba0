package net.eltatra.doctor.activity.whiteborad;

/** The kinds of marks the whiteboard draws; each is made by the class ActionTypeRegistry holds for its value. */
public enum ActionType {
	Path(1);

	private final int value;

	ActionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
