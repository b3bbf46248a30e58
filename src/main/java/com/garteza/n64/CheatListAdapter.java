package com.garteza.n64;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

/**
 * Manages the display of cheat items and cheat option items in the ListView.
 */
class CheatListAdapter extends BaseAdapter
{
	final CheatsActivity activity;
	private final LayoutInflater inflater;

	/**
	 * Creates a new CheatListAdapter for the CheatsActivity.
	 */
	CheatListAdapter(CheatsActivity activity)
	{
		this.activity = activity;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Creates a new View object for a cheat item.
	 *
	 * @param cheat The cheat.
	 * @param convertView The view object by reference.
	 * @return A View object that displays the cheat.
	 */
	private View getCheatView(Cheat cheat, View convertView)
	{
		CheckedTextView ctv;

		// Reuse is safe because getItemViewType only hands back a view built for the same kind of
		// item.
		if (convertView == null)
			ctv = (CheckedTextView)inflater.inflate(R.layout.cheat_list_item, null);
		else
			ctv = (CheckedTextView)convertView;

		ctv.setText(cheat.name);
		return ctv;
	} // getCheatView

	/**
	 * Creates a new View object for a cheat option.
	 *
	 * @param cheat The cheat.
	 * @param convertView The view object by reference.
	 * @return A View object that displays the cheat option.
	 */
	private View getOptionView(Cheat cheat, View convertView)
	{
		View view = convertView;

		if (view == null)
			view = inflater.inflate(R.layout.cheat_list_group, null);

		// With no option chosen, the summary line is hidden rather than shown empty.
		String summary = (cheat.selectedOption >= 0) ? cheat.options[cheat.selectedOption] : null;

		((TextView)view.findViewById(R.id.title)).setText(cheat.name);
		TextView sv = (TextView)view.findViewById(R.id.summary);
		sv.setVisibility((summary == null) ? View.GONE : View.VISIBLE);
		sv.setText(summary);

		return view;
	} // getOptionView

	public int getCount()
	{
		return activity.cheats.size();
	} // getCount

	public Object getItem(int position)
	{
		return activity.cheats.get(position);
	} // getItem

	public long getItemId(int position)
	{
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	} // getItemId

	@Override
	public int getItemViewType(int position)
	{
		// Type 0 is a simple checked item and type 1 is an option group. This must agree with the
		// branch in getView and with getViewTypeCount.
		return (activity.cheats.get(position).codeIndex < 0) ? 0 : 1;
	} // getItemViewType

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		Cheat cheat = activity.cheats.get(position);

		if (cheat.codeIndex < 0)
			view = getCheatView(cheat, convertView);
		else
			view = getOptionView(cheat, convertView);

		return view;
	} // getView

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
} // CheatListAdapter
