package com.garteza.n64;

/**
 * Holds information about a cheat or a cheat option.
 */
class Cheat
{
	/**
	 * -1 marks a simple cheat. Otherwise this is the index in codes whose upper 32 bits receive
	 * the chosen option value.
	 */
	int codeIndex = -1;
	long[] codes;
	String description, name;
	String[] options;
	int[] optionValues;
	/**
	 * -1 means inactive, 0 means on for a simple cheat, and otherwise it is the chosen option
	 * index.
	 */
	int selectedOption = -1;

	/**
	 * For a cheat with options, this method finds which option is active.
	 */
	void selectOption(String stringToFind)
	{
		// Find which option in the list of options was selected.
		if (options != null)
		{
			// If no option matches, selectedOption keeps its previous value.
			for (int j = 0; j < options.length; j++)
			{
				if (options[j].equals(stringToFind))
				{
					selectedOption = j;
					break;
				}
			}
		}
		else
		// Simple cheat.
		{
			selectedOption = 0;
		}
	} // selectOption
} // Cheat
