/*
 * Gives CountryActivity the letter each country is grouped under and the filtered list for a
 * search query; it holds no state, so a new instance for each use costs nothing.
 */
package com.talletro.icam.view.widget.country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sort letters and searching for the country picker.
 */
public class GetCountryNameSort {

	/**
	 * The upper-case first letter of the key, "#" when the key starts with no letter, or null for
	 * an empty key.
	 */
	public String getSortLetterBySortKey(String sortKey) {
		if (sortKey == null || sortKey.trim().length() == 0) {
			return null;
		}
		// The key is trimmed first, so leading spaces do not decide the group: " zhongguo" gives
		// "Z" and "1abc" gives "#".
		String letter = sortKey.trim().substring(0, 1).toUpperCase(Locale.ENGLISH);
		return letter.matches("[A-Z]") ? letter : "#";
	}

	/**
	 * A query made of digits, '+', '-' and spaces finds the countries whose calling code starts
	 * with it ("+4" finds "+44" and "+49"; the '+' may be left out). Any other query finds the
	 * countries whose name or pinyin holds it, ignoring case.
	 */
	public List<CountrySortModel> search(String str, List<CountrySortModel> list) {
		List<CountrySortModel> filterList = new ArrayList<CountrySortModel>();
		if (str.matches("[0-9+\\-\\s]+")) {
			// Separators are dropped here and '+' is also stripped from each code, so "+4" and "4"
			// both compare "4" against "44". A query of only '+', '-' or spaces leaves "", which
			// every non-null code starts with.
			String number = str.replaceAll("[+\\-\\s]", "");
			for (CountrySortModel country : list) {
				if (country.simpleCountryNumber != null && country.simpleCountryNumber.replace("+", "").startsWith(number)) {
					filterList.add(country);
				}
			}
		} else {
			String query = str.toLowerCase(Locale.ENGLISH);
			for (CountrySortModel country : list) {
				if ((country.countryName != null && country.countryName.toLowerCase(Locale.ENGLISH).contains(query))
						|| (country.countrySortKey != null && country.countrySortKey.toLowerCase(Locale.ENGLISH).contains(query))) {
					filterList.add(country);
				}
			}
		}
		return filterList;
	}
}
