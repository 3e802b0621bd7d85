/* Stand-in for a renamed NBT library that is not served under these names: named tags with a value, a compound, and a reader of little-endian (Bedrock) NBT. */
package n.a.a;

/** Int tag. */
public class h extends p {
    private final int value;

    public h(String name, int value) {
        super(name);
        this.value = value;
    }

    public int b() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
