package uikit.common.adapter;

/** The holder factory of the recent contacts list. */
public interface ItemViewFactory extends ViewHolderFactory {
}
