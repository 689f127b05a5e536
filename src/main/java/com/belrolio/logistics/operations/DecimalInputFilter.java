package com.belrolio.logistics.operations;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {

  private Pattern pattern;

  public DecimalInputFilter(int digitsAfterZero) {
    // Uses "||" to add an empty-string alternative; with 3 digits the fractional part allows at
    // most 2.
    pattern = Pattern.compile("[0-9]+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
      int dend) {
    // The text as it would be after the edit is tested; on a mismatch the edit is dropped.
    Matcher matcher = pattern.matcher(new StringBuilder(dest)
        .replace(dstart, dend, source.subSequence(start, end).toString()));
    if (!matcher.matches())
      return "";
    return null;
  }
}
