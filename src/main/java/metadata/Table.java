/*
 * Base cursor over a table in a byte buffer, where a table begins with an int pointing back to its
 * vtable. __offset reads a field's table-relative offset from the vtable, giving 0 for an absent
 * field; the vector helpers follow an offset to a length-prefixed vector.
 */
package metadata;

import java.nio.ByteBuffer;

public class Table {
    protected int bufPos;
    protected ByteBuffer bb;
    private int vtableStart;
    private int vtableLength;
    DefaultProvider defaults = DefaultProvider.getDefault();

    protected void __reset(int pos, ByteBuffer bb) {
        this.bb = bb;
        if (bb != null) {
            this.bufPos = pos;
            // Example: a table at 100 holding 12 has its vtable at 88, whose first short is the
            // vtable length.
            vtableStart = this.bufPos - bb.getInt(this.bufPos);
            vtableLength = this.bb.getShort(vtableStart);
        } else {
            this.bufPos = 0;
            vtableStart = 0;
            vtableLength = 0;
        }
    }

    protected int __vector(int o) {
        o += bufPos;
        // The 4 skips the vector's length prefix, so the result is its first element.
        return o + bb.getInt(o) + 4;
    }

    protected int __vector_len(int o) {
        o += bufPos;
        o += bb.getInt(o);
        return bb.getInt(o);
    }

    protected int __indirect(int offset) {
        return offset + bb.getInt(offset);
    }

    protected int __offset(int vtableOffset) {
        int offset = vtableOffset < vtableLength ? bb.getShort(vtableStart + vtableOffset) : 0;
        return offset;
    }

}
