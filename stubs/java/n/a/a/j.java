/* Stand-in for a renamed NBT library that is not served under these names: named tags with a value, a compound, and a reader of little-endian (Bedrock) NBT. */
package n.a.a;

/** Long tag. */
public class j extends p {
    private final long value;

    public j(String name, long value) {
        super(name);
        this.value = value;
    }

    public long b() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
