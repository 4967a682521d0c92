/*
 * Holds a country's name, its number string and a sort key, plus a copy of the number without
 * separators.
 */
package com.talletro.icam.view.widget.country;

import android.graphics.drawable.Drawable;

public class CountryModel {
    public String countryName;
    public String countryNumber;
    public String simpleCountryNumber;
    public String countrySortKey;
    public Drawable contactPhoto;

    public CountryModel(String countryName, String countryNumber, String countrySortKey) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = countrySortKey;
        if (countryNumber != null) {
            // Removes every hyphen and whitespace character, so "+1 234-5" becomes "+12345". The
            // field stays null when no number is given.
            simpleCountryNumber = countryNumber.replaceAll("\\-|\\s", "");
        }
    }

}
