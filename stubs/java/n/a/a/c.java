/* Stand-in for a renamed NBT library that is not served under these names: named tags with a value, a compound, and a reader of little-endian (Bedrock) NBT. */
package n.a.a;

import java.util.List;

/** Compound tag: its named children in order. */
public class c extends p {
    private final List<p> tags;

    public c(String name, List<p> tags) {
        super(name);
        this.tags = tags;
    }

    public List<p> b() {
        return tags;
    }
}
