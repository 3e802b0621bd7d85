/* Stand-in for a renamed NBT library that is not served under these names: named tags with a value, a compound, and a reader of little-endian (Bedrock) NBT. */
package n.a.a;

/** A named tag. */
public abstract class p {
    private final String name;

    protected p(String name) {
        this.name = name;
    }

    public String a() {
        return name;
    }
}
