/*
 * Holds a two-byte raw value as an unsigned integer, passing through a four-byte big-endian int in
 * both directions.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_PARAMETER type.
 */
public class CParameter extends CIntegralType {

    @Override
    public String getTypeString() {
        return "PARAMETER";
    }

    @Override
    public int getSize() {
        return 2;
    }

    @Override
    public void writeLowLevelDataToStream(DataOutputStream stream, byte[] cBytes) throws IOException {
        // Zero padding in the top two bytes makes readInt return 0 to 65535; raw {0x34, 0x12}
        // gives 0x1234, which is 4660.
        stream.writeByte(0);
        stream.writeByte(0);
        stream.writeByte(cBytes[1]);
        stream.writeByte(cBytes[0]);
    }

    @Override
    public void readHighLevelDataFromStream(DataInputStream stream) throws IOException {
        m_lValue = stream.readInt();
    }

    @Override
    public void writeHighLevelDataToStream(DataOutputStream stream) throws IOException {
        stream.writeInt((int)m_lValue);
    }

    @Override
    public void readLowLevelData(byte[] lowBytes, byte[] cBytes) {
        // lowBytes[3] is the int's least significant byte and goes first. The upper two bytes are
        // discarded, so 70000 (0x11170) is stored as 4464 (0x1170).
        cBytes[0] = lowBytes[3];
        cBytes[1] = lowBytes[2];
    }
}
