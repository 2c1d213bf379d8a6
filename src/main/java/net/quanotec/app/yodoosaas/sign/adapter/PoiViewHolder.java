/*
 * Holds the three views of one POI row, cached in its tag.
 */
package net.quanotec.app.yodoosaas.sign.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class PoiViewHolder {
	TextView nameText;
	TextView addressText;
	ImageView imageView;
}
