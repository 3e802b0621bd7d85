/* Stand-in for a renamed NBT library that is not served under these names: named tags with a value, a compound, and a reader of little-endian (Bedrock) NBT. */
package n.a.a;

/** String tag. */
public class o extends p {
    private final String value;

    public o(String name, String value) {
        super(name);
        this.value = value;
    }

    public String b() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
