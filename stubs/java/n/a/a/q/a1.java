/* Stand-in for a renamed NBT library that is not served under these names: named tags with a value, a compound, and a reader of little-endian (Bedrock) NBT. */
package n.a.a.q;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import n.a.a.b;
import n.a.a.c;
import n.a.a.f;
import n.a.a.h;
import n.a.a.j;
import n.a.a.o;
import n.a.a.p;

/** Reads one little-endian NBT tree: byte, int, long, float, string and compound tags. */
public class a1 implements Closeable {
    private final DataInputStream in;

    public a1(InputStream in) {
        this.in = new DataInputStream(in);
    }

    /** The root tag with its children. */
    public p c() throws IOException {
        int type = in.readUnsignedByte();
        return read(type, readString());
    }

    private p read(int type, String name) throws IOException {
        switch (type) {
            case 1: return new b(name, in.readByte());
            case 3: return new h(name, Integer.reverseBytes(in.readInt()));
            case 4: return new j(name, Long.reverseBytes(in.readLong()));
            case 5: return new f(name, Float.intBitsToFloat(Integer.reverseBytes(in.readInt())));
            case 8: return new o(name, readString());
            case 10:
                List<p> tags = new ArrayList<>();
                for (int child = in.readUnsignedByte(); child != 0; child = in.readUnsignedByte()) {
                    tags.add(read(child, readString()));
                }
                return new c(name, tags);
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }

    private String readString() throws IOException {
        byte[] bytes = new byte[Short.reverseBytes(in.readShort()) & 0xFFFF];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
