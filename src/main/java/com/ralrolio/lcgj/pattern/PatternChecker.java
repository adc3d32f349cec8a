package com.ralrolio.lcgj.pattern;

import android.content.Context;

import com.ralrolio.lcgj.pattern.LockPatternView.PatternCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a drawn gesture against the saved one. A pattern is stored as its dots' numbers 1..9 in drawing order,
 * e.g. "1235789" (stringToPattern / patternToString).
 */
public class PatternChecker {
	private List<PatternCell> savedPattern;

	public PatternChecker(Context context) {
	}

	public void setSavedPattern(List<PatternCell> pattern) {
		savedPattern = pattern;
	}

	/** True when the pattern is the saved one (false while none is saved). */
	public boolean checkPattern(List<PatternCell> pattern) {
		return savedPattern != null && savedPattern.equals(pattern);
	}

	public static List<PatternCell> stringToPattern(String string) {
		List<PatternCell> pattern = new ArrayList<PatternCell>();
		if (string != null) {
			for (int i = 0; i < string.length(); i++) {
				int n = string.charAt(i) - '1';
				if (n >= 0 && n < 9) {
					pattern.add(PatternCell.of(n / 3, n % 3));
				}
			}
		}
		return pattern;
	}

	public static String patternToString(List<PatternCell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (PatternCell cell : pattern) {
			sb.append(cell.getRow() * 3 + cell.getColumn() + 1);
		}
		return sb.toString();
	}
}
