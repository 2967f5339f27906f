/*
 * Holds shared precompiled regular expressions for runs of newlines and whitespace, signed numbers
 * with optional decimals, and trailing sentence or clause punctuation.
 */
package app.keyboard.util.text;

import java.util.regex.Pattern;

public class PatternHolder {
  public PatternHolder() {
  }

  public static final Pattern NEWLINE_PATTERN = Pattern.compile("[\\n\\r]+");
  public static final Pattern NUMBER_PATTERN =
      Pattern.compile("[+-]*[0-9]+\\.*[0-9]*");
  public static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
  public static final Pattern SENTENCE_END_PATTERN = Pattern.compile("[.!?]+$");
  public static final Pattern CLAUSE_END_PATTERN = Pattern.compile("[,:;]+$");
}
