package uikit.common.adapter;

/** Tells a {@link BaseListAdapter} which holder shows the row at a position. */
public interface ViewHolderFactory {

    Class<? extends AbsViewHolder> viewHolderAtPosition(int position);
}
