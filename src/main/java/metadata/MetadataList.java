/*
 * Reads a list table from a little-endian byte buffer without copying it. The root offset at the
 * buffer position locates the table; version sits in field slot 4 and a vector of entry offsets in
 * slot 6. An absent field reads as 0, an empty list, or null.
 */
package metadata;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MetadataList extends Table {
    public static MetadataList getRootAsMetadataList(ByteBuffer _bb) {
        return getRootAsMetadataList(_bb, new MetadataList());
    }

    public static MetadataList getRootAsMetadataList(ByteBuffer _bb, MetadataList obj) {
        // Changes the order of the caller's buffer too, which all later reads depend on.
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The int at the position is a relative offset, so the table starts at position plus that
        // value.
        return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb);
    }

    public MetadataList __assign(int _i, ByteBuffer _bb) {
        __init(_i, _bb);
        return this;
    }

    public void __init(int _i, ByteBuffer _bb) {
        __reset(_i, _bb);
    }

    public MetadataEntry list(MetadataEntry obj, int j) {
        int o = __offset(6);
        // Elements are 4-byte offsets: entry j sits at vector start plus j*4, e.g. j=2 at start+8,
        // and is followed to its table.
        return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public int listLength() {
        int o = __offset(6);
        return o != 0 ? __vector_len(o) : 0;
    }

    public int version() {
        int o = __offset(4);
        return o != 0 ? bb.getInt(o + bufPos) : 0;
    }
}
