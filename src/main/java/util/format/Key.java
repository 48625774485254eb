/*
 * An immutable name, used as an entry key in EntryFormatterTest.
 */
package util.format;

public final class Key {
    public final String name;

    public Key(String name) {
        this.name = name;
    }
}
