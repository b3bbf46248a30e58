/*
 * Integer preference edited in a dialog with a SeekBar, limited to minValue through maxValue (read
 * from the layout attributes, default 0 and 100). The bar holds offsets from minValue.
 * currentValue follows the dialog, while persistedValue holds the last saved value, so that Cancel
 * can return to it.
 */
package com.garteza.n64;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Preference class that shows a progress bar in a dialog.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	private int currentValue, maxValue, minValue, persistedValue;
	private SeekBar seekBar;
	private TextView valueView;

	public SeekBarPreference(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);

		minValue = attributeSet.getAttributeIntValue("http://garteza.com/apk/res/android", "minValue", 0);
		maxValue = attributeSet.getAttributeIntValue("http://garteza.com/apk/res/android", "maxValue", 100);

		setDialogLayoutResource(R.layout.seekbar_dialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	} // SeekBarPreference

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);

		// Clip setting to the permissible range.
		if (currentValue < minValue)
			currentValue = minValue;
		if (currentValue > maxValue)
			currentValue = maxValue;

		seekBar = (SeekBar)view.findViewById(R.id.seekbar);
		// The bar runs from 0 to max minus min; for example, min 10, max 50 and value 30 give a
		// bar max of 40 and progress 20.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		seekBar.setSecondaryProgress(currentValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);

		valueView = (TextView)view.findViewById(R.id.value);
		valueView.setText(Integer.toString(currentValue));
	} // onBindDialogView

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		if (!positiveResult)
		{
			// Cancel throws away the dragged value, so the next time the dialog opens it starts
			// from the saved setting.
			currentValue = persistedValue;
		}
		else
		{
			persistedValue = currentValue;
			persistInt(currentValue);
		}
	} // onDialogClosed

	@Override
	protected Object onGetDefaultValue(TypedArray typedArray, int index)
	{
		return typedArray.getInteger(index, 0);
	} // onGetDefaultValue

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Converts the offset back into a value: progress 20 with min 10 gives 30.
		currentValue = minValue + progress;
		valueView.setText(Integer.toString(currentValue));
	} // onProgressChanged

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue)
	{
		// When restoring, a missing stored value reads as 0; otherwise the default from
		// onGetDefaultValue is used.
		persistedValue = (restore) ? getPersistedInt(0) : (Integer)defaultValue;
		currentValue = persistedValue;
	} // onSetInitialValue

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	} // onStartTrackingTouch

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	} // onStopTrackingTouch
} // SeekBarPreference
