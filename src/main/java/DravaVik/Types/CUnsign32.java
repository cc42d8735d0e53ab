/*
 * Holds an unsigned 32-bit integer, carried as an eight-byte long because an int cannot hold
 * values above 2147483647.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_UNSIGN32 type.
 */
public class CUnsign32 extends CIntegralType {

    @Override
    public String getTypeString() {
        return "UNSIGN32";
    }

    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public void writeLowLevelDataToStream(DataOutputStream stream, byte[] cBytes) throws IOException {
        // Four zero bytes make readLong return 0 to 4294967295; raw {0xFF, 0xFF, 0xFF, 0xFF} reads
        // as 4294967295.
        stream.writeByte(0);
        stream.writeByte(0);
        stream.writeByte(0);
        stream.writeByte(0);
        stream.writeByte(cBytes[3]);
        stream.writeByte(cBytes[2]);
        stream.writeByte(cBytes[1]);
        stream.writeByte(cBytes[0]);
    }

    @Override
    public void readHighLevelDataFromStream(DataInputStream stream) throws IOException {
        m_lValue = stream.readLong();
    }

    @Override
    public void writeHighLevelDataToStream(DataOutputStream stream) throws IOException {
        stream.writeLong(m_lValue);
    }

    @Override
    public void readLowLevelData(byte[] lowBytes, byte[] cBytes) {
        // lowBytes[7] is the least significant byte of the long. The upper four bytes are dropped,
        // so the value wraps modulo 2^32.
        cBytes[0] = lowBytes[7];
        cBytes[1] = lowBytes[6];
        cBytes[2] = lowBytes[5];
        cBytes[3] = lowBytes[4];
    }
}
