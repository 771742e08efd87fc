/*
 * A text field for an MM/YY expiry date, capped at five characters by a length filter. A
 * TextWatcher adds the slash or a leading zero while typing. It skips this when the text got
 * shorter, so deletions are not undone. The getters and the validity check read fixed positions
 * 0-1 and 3-4.
 */
package com.calvotro.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Calendar;

public class MMYYTextView extends EditText {

	TextWatcher textWatcher = new TextWatcher() {
		String previousText ;
		boolean isBackspace;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (s.toString().length() < previousText.length())
				isBackspace = true;
			previousText = s.toString();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Taken before every edit so onTextChanged can compare lengths to detect a deletion.
			previousText = getText().toString();
			isBackspace=false;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (isBackspace){
				isBackspace=false;
				return;
			}
			// The watcher is detached while setText runs, since setText would otherwise fire
			// afterTextChanged again.
			removeTextChangedListener(textWatcher);
			editExpirationDate();
			addTextChangedListener(textWatcher);

		}
	};

	public MMYYTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();

	}

	private void init() {
		addTextChangedListener(textWatcher);
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(5);
		setFilters(FilterArray);
	}

	private void editExpirationDate() {
		String expDate = getText().toString();
		if (expDate != null) {
			// Month Place Holder
			if (expDate.length() == 2) {

				if (expDate.charAt(1) == '/') {
					expDate = "0" + expDate;
				} else {
					expDate = expDate + '/';
				}
			} else if (expDate.length() == 3 && expDate.indexOf("/") != 2) {

				expDate = expDate.substring(0, expDate.length() - 1) + '/'
						+ expDate.substring(expDate.length() - 1);

			}
			setText(expDate);
			// Moves the cursor to the end, because setText resets it.
			setSelection(getText().length());

		}

	}

	public String getMonth() {
		String month = "";
		try {

			// Text shorter than two characters makes substring throw, so an empty string is
			// returned.
			month = getText().toString().substring(0, 2);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return month;

	}

	public String getYear() {
		String year = "";
		try {
			year = getText().toString().substring(3, 5);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return year;

	}

	public boolean isValidExpirationDate() {
		String expr = getText().toString();

		try {
			int month = Integer.parseInt(expr.substring(0, 2));
			int year = Integer.parseInt(expr.substring(3, 5));
			// A two-digit year relative to 2000, so 2025 gives 25. Calendar.MONTH counts from
			// zero, hence the +1.
			int curr_year = Calendar.getInstance().get(Calendar.YEAR) - 2000;

			int curr_month = Calendar.getInstance().get(Calendar.MONTH) + 1;
			// Rejects text under 5 characters, a month outside 1-12, a past year, or an earlier
			// month of this year. Parse failures also return false.
			if (expr.length() < 5 || month < 1 || month > 12 || year < curr_year
					|| (month < curr_month && curr_year == year)) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}

	}

}
