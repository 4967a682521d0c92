/*
 * Builds its layout in code, loads and sorts every country once into allCountries, and shows
 * shownCountries through CountryAdapter. Typing in the search box refills shownCountries, either
 * with all countries or with the matches from GetCountryNameSort, and then notifies the adapter. A
 * tap takes the country at that position in shownCountries and finishes with it as the result. The
 * adapter, the click handler and the search all read the same shownCountries list, so it may
 * change only together with notifyDataSetChanged.
 */
package com.talletro.icam.view.widget.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletro.icam.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Country picker: lists the countries of R.array.country_code_list (entries "name*number")
 * sorted by letter, with a search box. The choice is returned with RESULT_OK in the extras
 * "countryName" and "countryNumber".
 */
public class CountryActivity extends Activity {
	private final List<CountrySortModel> allCountries = new ArrayList<CountrySortModel>();
	/**
	 * The subset on screen; adapter positions index it directly because the ListView has no
	 * headers.
	 */
	private final List<CountrySortModel> shownCountries = new ArrayList<CountrySortModel>();
	private CountryAdapter adapter;
	private int padding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(R.string.country_state);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setPadding(padding, padding, padding, padding);
		root.addView(title);
		EditText search = new EditText(this);
		root.addView(search);
		ListView listView = new ListView(this);
		// Zero height with weight 1 lets the list fill the space left below the title and the
		// search box.
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		loadCountries();
		adapter = new CountryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CountrySortModel country = shownCountries.get(position);
				setResult(RESULT_OK, new Intent().putExtra("countryName", country.countryName)
						.putExtra("countryNumber", country.countryNumber));
				finish();
			}
		});
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String query = s.toString().trim();
				shownCountries.clear();
				// A blank or spaces-only query shows every country again.
				shownCountries.addAll(query.length() == 0 ? allCountries : new GetCountryNameSort().search(query, allCountries));
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void loadCountries() {
		CharacterParserUtil parser = new CharacterParserUtil();
		GetCountryNameSort sort = new GetCountryNameSort();
		for (String entry : getResources().getStringArray(R.array.country_code_list)) {
			// Each entry must hold a '*': the name comes before it and the number after it.
			String[] country = entry.split("\\*");
			// The pinyin spelling is the sort key, so Chinese names sort by sound while Latin
			// names stay as written.
			String sortKey = parser.getSpelling(country[0]);
			CountrySortModel model = new CountrySortModel(country[0], country[1], sortKey);
			model.sortLetters = sort.getSortLetterBySortKey(sortKey);
			// Only an empty sort key gives null; such a name goes under "#", like other names with
			// no leading letter.
			if (model.sortLetters == null) {
				model.sortLetters = "#";
			}
			allCountries.add(model);
		}
		// Letters in order, "#" last; within a letter by pinyin or name.
		Collections.sort(allCountries, new Comparator<CountrySortModel>() {
			@Override
			public int compare(CountrySortModel a, CountrySortModel b) {
				if (!a.sortLetters.equals(b.sortLetters)) {
					// When the letters differ, "#" goes after every letter and the rest follow
					// string order.
					return a.sortLetters.equals("#") ? 1 : b.sortLetters.equals("#") ? -1 : a.sortLetters.compareTo(b.sortLetters);
				}
				// Within the same letter, sort keys are compared ignoring case.
				return a.countrySortKey.compareToIgnoreCase(b.countrySortKey);
			}
		});
		shownCountries.addAll(allCountries);
	}

	private class CountryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shownCountries.size();
		}

		@Override
		public Object getItem(int position) {
			return shownCountries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are plain TextViews, so a recycled view can be cast back and reused.
			TextView row = convertView == null ? new TextView(CountryActivity.this) : (TextView) convertView;
			CountrySortModel country = shownCountries.get(position);
			// The letter heads the first country listed under it.
			boolean first = position == 0 || !shownCountries.get(position - 1).sortLetters.equals(country.sortLetters);
			// Sorting keeps each letter's countries together, so a comparison with the row above
			// finds the first of a group, which gets the letter on a line of its own.
			row.setText((first ? country.sortLetters + "\n" : "") + country.countryName + "  " + country.countryNumber);
			row.setPadding(padding, padding, padding, padding);
			return row;
		}
	}
}
