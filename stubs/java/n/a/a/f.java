/* Stand-in for a renamed NBT library that is not served under these names: named tags with a value, a compound, and a reader of little-endian (Bedrock) NBT. */
package n.a.a;

/** Float tag. */
public class f extends p {
    private final float value;

    public f(String name, float value) {
        super(name);
        this.value = value;
    }

    public float b() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
