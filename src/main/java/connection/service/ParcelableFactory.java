/*
 * Reads the safe-parcel records back: kind 1 ConnectionInfo, kind 4 ConnectionParams. Each field
 * is a header int (id in the low 16 bits, size in the high 16, or 0xffff and a size int after it);
 * unknown fields are skipped.
 */
package connection.service;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableFactory implements Parcelable.Creator {
    public final int kind;

    public ParcelableFactory(int kind) {
        this.kind = kind;
    }

    private static int readSize(Parcel p, int header) {
        return (header & 0xffff0000) != 0xffff0000 ? (header >> 16) & 0xffff : p.readInt();
    }

    @Override
    public Object createFromParcel(Parcel p) {
        int header = p.readInt();
        if ((header & 0xffff) != 20293) {
            throw new IllegalArgumentException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int total = readSize(p, header);
        int end = p.dataPosition() + total;
        int major = 0, minor = 0, patch = 0, flags = 0, count = 0, mode = 0;
        long startTime = 0, endTime = 0;
        String name = null, label = null;
        boolean enabled = false, secure = false;
        int[] ids = null, extraIds = null;
        ConnectionConfig config = null;
        while (p.dataPosition() < end) {
            int field = p.readInt();
            int size = readSize(p, field);
            int next = p.dataPosition() + size;
            int id = field & 0xffff;
            if (kind == 1) {
                switch (id) {
                    case 1: major = p.readInt(); break;
                    case 2: minor = p.readInt(); break;
                    case 3: patch = p.readInt(); break;
                    case 4: startTime = p.readLong(); break;
                    case 5: endTime = p.readLong(); break;
                    case 6: name = p.readString(); break;
                    case 7: label = p.readString(); break;
                    case 8: flags = p.readInt(); break;
                    case 9: count = p.readInt(); break;
                    default: break;
                }
            } else {
                switch (id) {
                    case 1: config = new ConnectionConfig(); break;
                    case 2: enabled = p.readInt() != 0; break;
                    case 3: secure = p.readInt() != 0; break;
                    case 4: ids = p.createIntArray(); break;
                    case 5: mode = p.readInt(); break;
                    case 6: extraIds = p.createIntArray(); break;
                    default: break;
                }
            }
            p.setDataPosition(next);
        }
        if (p.dataPosition() != end) {
            throw new IllegalArgumentException("Overread allowed size end=" + end);
        }
        return kind == 1
                ? new ConnectionInfo(major, minor, patch, startTime, endTime, name, label, flags, count)
                : new ConnectionParams(config, enabled, secure, ids, mode, extraIds);
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 1 ? new ConnectionInfo[size] : new ConnectionParams[size];
    }
}
