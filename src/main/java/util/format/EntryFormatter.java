/*
 * Formats one map entry as an indented line: two spaces, the key's name, " = " and the value. The
 * shared single-argument instance can be reused for every entry.
 */
package util.format;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EntryFormatter extends Lambda implements Function1 {
    public static final EntryFormatter instance = new EntryFormatter(1);

    public EntryFormatter(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object obj) {
      Map.Entry entry = (Map.Entry) obj;
      Intrinsics.checkNotNullParameter(entry, "entry");
      Object value = entry.getValue();
      String valueText;
      if (value instanceof byte[]) {
          // byte arrays are listed element by element instead of by identity
          StringBuilder builder = new StringBuilder();
          builder.append("[");
          int count = 0;
          for (byte b : (byte[]) value) {
              // The separator goes before every element except the first, so {1, -2} gives "[1,
              // -2]" and an empty array gives "[]"; bytes print as signed values.
              if (++count > 1) {
                  builder.append(", ");
              }
              builder.append(String.valueOf(b));
          }
          builder.append("]");
          valueText = builder.toString();
      } else {
          valueText = String.valueOf(entry.getValue());
      }
      // The key must be a Key, or the cast throws ClassCastException.
      return "  " + ((Key) entry.getKey()).name + " = " + valueText;
    }
}
