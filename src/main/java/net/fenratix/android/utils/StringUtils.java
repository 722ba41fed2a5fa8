package net.fenratix.android.utils;

public final class StringUtils {

  public static boolean isEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }

  /**
   * Splits on single whitespace characters, skips empty pieces and joins the words with one space.
   * Example: " a  bc" gives "A Bc". Null gives null.
   */
  public static String capitalizeWords(String str) {
    if (str == null) {
      return null;
    }

    String[] words = str.split("\\s");
    StringBuilder capitalizedWordsBuilder = new StringBuilder(str.length());
    for (String w : words) {
      if (w.isEmpty()) {
        continue;
      }
      capitalizedWordsBuilder.append(Character.toUpperCase(w.charAt(0)));
      if (w.length() > 1) {
        capitalizedWordsBuilder.append(w.substring(1));
      }
      capitalizedWordsBuilder.append(" ");
    }
    return capitalizedWordsBuilder.toString().trim();
  }

  /**
   * Splits on the delimiter, capitalizes the first letter of each piece and joins the pieces with
   * the delimiter again. Example: ("general surgery", " ") gives "General Surgery". Null gives null.
   */
  public static String capitalizeWords(String str, String delimiter) {
    if (str == null) {
      return null;
    }
    String[] words = str.split(java.util.regex.Pattern.quote(delimiter), -1);
    StringBuilder builder = new StringBuilder(str.length());
    for (int i = 0; i < words.length; i++) {
      String w = words[i];
      if (i > 0) {
        builder.append(delimiter);
      }
      if (!w.isEmpty()) {
        builder.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
      }
    }
    return builder.toString();
  }
}
