/*
 * Holds bitmaps in the order they were added and gives each one to a Gallery as a newly built
 * ImageView that fills the gallery's height. Item ids equal positions, so removing an item shifts
 * the ids of every item after it.
 */
package normerel.p.gadget.slimclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Gallery adapter over decoded bitmaps. Position p is the p-th bitmap added, so callers keep
 * their own position-to-source mapping.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public ImageAdapter(Context c) {
		context = c;
	}

	public void addBitmap(Bitmap bitmap) {
		bitmaps.add(bitmap);
	}

	public void removeItem(int position) {
		// Removes by index, not by object, and each later bitmap moves down one place: with four
		// items, removing position 1 makes the old position 3 become 2.
		bitmaps.remove(position);
	}

	public int getCount() {
		return bitmaps.size();
	}

	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(bitmaps.get(position));
		imageView.setAdjustViewBounds(true);
		// A wrapped width and the parent's height let setAdjustViewBounds take the width from the
		// bitmap's aspect ratio.
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
				Gallery.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
