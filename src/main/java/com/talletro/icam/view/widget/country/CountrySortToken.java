/*
 * Holds three public strings, each starting empty rather than null.
 */
package com.talletro.icam.view.widget.country;

public class CountrySortToken {
    public String simpleSpell = "";
    public String wholeSpell = "";
    public String chName = "";
}
