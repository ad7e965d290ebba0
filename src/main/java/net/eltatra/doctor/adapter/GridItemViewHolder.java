package net.eltatra.doctor.adapter;

/** A grid cell's image and text: the fields of ImageTextHolder. */
class GridItemViewHolder extends ImageTextHolder {
}
