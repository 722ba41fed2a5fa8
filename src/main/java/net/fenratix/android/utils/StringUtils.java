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
}
