/*
 * Wraps the first regex match in a fixed-size array, so callers can index group 1 directly even
 * when nothing matches.
 */
package com.belnovio.videoparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtil {
	
	/**
	 * Returns group 0 and all capture groups of the first match,
	 * or empty strings for each of them when nothing matches.
	 */
	public static String[] matchGroups(String regexString, String str) {
		Pattern pattern = Pattern.compile(regexString);
		Matcher matcher = pattern.matcher(str);
		
		// The size comes from the pattern, not the input. For a pattern with one group the array
		// always has length 2.
		String[] result = new String[matcher.groupCount() + 1];
		
		if(!matcher.find()) {
			for(int i = 0; i < result.length; i++)
				result[i] = "";
			
			return result;
		}
		
		for(int i = 0; i < result.length; i++) {
			result[i] = matcher.group(i);
		}
		
		return result;
	}
}
