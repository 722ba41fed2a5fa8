package app.jsonpath;

public interface ValueWriter {
  /**
   * Writes the supplied {@code char} to the backing channel.
   *
   * @param ch the {@code char} to be written.
   */
  void writeChar(char ch);

  /**
   * Writes the supplied {@link String} to the backing channel.
   *
   * @param str the {@link String} to be written.
   */
  void writeString(String str);


  /**
   * Writes the supplied {@link String} to the backing channel.
   *
   * @param str the {@link String} to be written.
   */
  void writeName(String str);

  /**
   * Writes the supplied {@code long} to the backing channel.
   *
   * @param value the {@code long} to be written.
   */
  void writeLong(long value);


}
