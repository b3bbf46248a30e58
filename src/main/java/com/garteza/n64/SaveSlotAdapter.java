/*
 * Backs a list of ten save-state slots for one game path, showing each slot's name with its
 * last-save time and screenshot, or an empty marker when the slot file is absent. deleteSlot
 * removes a slot's file and its screenshot, then refreshes the list.
 */
package com.garteza.n64;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

class SaveSlotAdapter extends BaseAdapter {

	final StateSlotsActivity activity;

	/**
	 * Slot i maps to pathPrefix + ".st" + i, so the slots run from ".st0" to ".st9".
	 */
	private File[] slotFiles = new File[10];

	public SaveSlotAdapter(StateSlotsActivity activity, String pathPrefix) {
		this.activity = activity;

		for (int i = 0; i < slotFiles.length; i++)
			slotFiles[i] = new File(pathPrefix + ".st" + i);
	}

	public void deleteSlot(int position) {
		File slotFile = (File) getItem(position);
		// The screenshot is removed and the list refreshed only when the state file was actually
		// deleted.
		if (slotFile.delete()) {
			StateSlotsActivity.getScreenshotFile(slotFile).delete();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return slotFiles.length;
	}

	@Override
	public Object getItem(int position) {
		return slotFiles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Recycled rows are reused; a layout is inflated only for a new row.
		if (view == null)
			view = activity.inflater.inflate(R.layout.state_slot_item, null);

		TextView nameView = (TextView) view.findViewById(R.id.name);
		nameView.setText(activity.getSlotName(position));

		TextView detailView = (TextView) view.findViewById(R.id.detail);
		ImageView screenshotView = (ImageView) view
				.findViewById(R.id.screenshot);

		File slotFile = (File) getItem(position);
		if (slotFile.exists()) {
			detailView.setText(DateFormat.format("yyyy-MM-dd kk:mm:ss",
					slotFile.lastModified()));
			// If the screenshot file is missing or unreadable, decodeFile returns null and the
			// image is cleared.
			Bitmap bitmap = BitmapFactory.decodeFile(StateSlotsActivity
					.getScreenshotFile(slotFile).getAbsolutePath());
			screenshotView.setImageBitmap(bitmap);
		} else {
			detailView.setText(activity.getString(R.string.slot_empty));
			screenshotView.setImageBitmap(null);
		}

		return view;
	}
}
