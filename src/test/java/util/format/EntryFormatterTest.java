/*
 * Checks that EntryFormatter.instance renders an entry as two spaces, the Key's name, " = " and
 * the value, listing byte arrays element by element as signed bytes.
 */
package util.format;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class EntryFormatterTest {
    @Test
    public void rendersNameEqualsValueAndListsByteArrays() {
        assertEquals("  title = Front desk", EntryFormatter.instance.invoke(Map.entry(new Key("title"), "Front desk")));
        assertEquals("  png = []", EntryFormatter.instance.invoke(Map.entry(new Key("png"), new byte[0])));
        assertEquals("  png = [1, -2]", EntryFormatter.instance.invoke(Map.entry(new Key("png"), new byte[]{1, -2})));
    }
}
