/*
 * Extends CountryModel with sortLetters only, which CountryActivity fills after construction and
 * uses for ordering and group headings.
 */
package com.talletro.icam.view.widget.country;

/**
 * A country of the picker with the letter it is listed under.
 */
public class CountrySortModel extends CountryModel {
	/** "A" to "Z", or "#" for names that start with no letter. */
	public String sortLetters;

	public CountrySortModel(String countryName, String countryNumber, String countrySortKey) {
		super(countryName, countryNumber, countrySortKey);
	}
}
