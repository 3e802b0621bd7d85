/* Stand-in for a renamed NBT library that is not served under these names: named tags with a value, a compound, and a reader of little-endian (Bedrock) NBT. */
package n.a.a;

/** Byte tag. */
public class b extends p {
    private final byte value;

    public b(String name, byte value) {
        super(name);
        this.value = value;
    }

    public byte b() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
