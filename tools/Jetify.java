/*
 * Rewrites class files in place so that references to the support-library classes in MAP name
 * their AndroidX replacements. main walks each folder given, and rewrite copies a class file's
 * header and constant pool entry by entry, passing every Utf8 entry through MAP and every other
 * entry through unchanged by its fixed size. The rest of the file is copied byte for byte, which
 * stays valid because the pool keeps its count and indices. A file is written back only when some
 * entry changed.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Points class files built against the old support library at their AndroidX names, as Android's
 * jetifier does for an app build (expandablerecyclerview 3.0.0-RC1 extends
 * android.support.v7.widget.RecyclerView; Iconify 2.2.2 calls android.support.v4.view.ViewCompat). Only the class names this build meets are mapped; the
 * rewrite touches the UTF-8 entries of the constant pool, where every class name and descriptor lives.
 *
 * <pre>java tools/Jetify.java &lt;folder of .class files&gt;...</pre>
 */
public class Jetify {
  /**
   * Applied in this order by plain substring replacement, so a name is mapped wherever it appears:
   * "Landroid/support/v7/widget/RecyclerView$ViewHolder;" becomes
   * "Landroidx/recyclerview/widget/RecyclerView$ViewHolder;". The last entry is a prefix and maps
   * every class under that package.
   */
  static final String[][] MAP = {
    {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
    {"android/support/annotation/", "androidx/annotation/"},
  };

  public static void main(String[] args) throws IOException {
    for (String dir : args) {
      List<Path> classes;
      // The list is collected first, so the walk's stream is closed by the try block before any
      // file is rewritten.
      try (Stream<Path> files = Files.walk(Paths.get(dir))) {
        classes = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
      }
      for (Path p : classes) {
        byte[] in = Files.readAllBytes(p);
        byte[] out = rewrite(in);
        // Null means no entry matched, so such files are not written at all.
        if (out != null) Files.write(p, out);
      }
    }
  }

  /** The class file with its names mapped, or null when it names nothing from MAP. */
  static byte[] rewrite(byte[] bytes) throws IOException {
    DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
    ByteArrayOutputStream buf = new ByteArrayOutputStream(bytes.length + 256);
    DataOutputStream out = new DataOutputStream(buf);
    out.writeInt(in.readInt()); // magic
    out.writeInt(in.readInt()); // minor, major
    // The count is one more than the number of slots used and indices start at 1, so the loop runs
    // from 1 to count - 1.
    int count = in.readUnsignedShort();
    out.writeShort(count);
    boolean changed = false;
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        case 1: { // Utf8
          // readUTF and writeUTF use the same two-byte length and modified UTF-8 as a Utf8 entry,
          // so the length is recomputed for a longer mapped name; writeUTF throws past 65535
          // bytes.
          String s = in.readUTF();
          String mapped = s;
          for (String[] m : MAP) mapped = mapped.replace(m[0], m[1]);
          changed |= !mapped.equals(s);
          out.writeUTF(mapped);
          break;
        }
        case 5: case 6: // Long, Double: two slots
          out.writeLong(in.readLong());
          // A Long or Double entry takes two indices, so the next one is skipped; without this the
          // loop would read beyond the pool.
          i++;
          break;
        // Integer, Float, the field and method references, NameAndType, Dynamic and InvokeDynamic:
        // four bytes each.
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
          out.writeInt(in.readInt());
          break;
        // MethodHandle: a one-byte kind, then a two-byte index.
        case 15:
          out.writeByte(in.readUnsignedByte());
          out.writeShort(in.readUnsignedShort());
          break;
        // Class, String, MethodType, Module and Package: one two-byte index.
        case 7: case 8: case 16: case 19: case 20:
          out.writeShort(in.readUnsignedShort());
          break;
        default:
          // With an unknown tag the entry sizes can no longer be followed; the exception ends
          // main, so later files are left as they were.
          throw new IOException("unknown constant pool tag " + tag);
      }
    }
    if (!changed) return null;
    // Access flags, fields, methods and attributes refer to the pool only by index, so they are
    // copied unchanged.
    in.transferTo(out);
    return buf.toByteArray();
  }
}
