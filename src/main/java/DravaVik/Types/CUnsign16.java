/*
 * Holds an unsigned 16-bit integer, carried through the streams as a four-byte int so the value
 * never reads as negative.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_UNSIGN16 type.
 */
public class CUnsign16 extends CIntegralType {

    @Override
    public String getTypeString() {
        return "UNSIGN16";
    }

    @Override
    public int getSize() {
        return 2;
    }

    @Override
    public void writeLowLevelDataToStream(DataOutputStream stream, byte[] cBytes) throws IOException {
        // With two zero bytes in front, raw {0x00, 0x80} reads as 32768 rather than -32768.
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
        // Keeps the two least significant bytes of the int, so -1 would be stored as 0xFFFF.
        cBytes[0] = lowBytes[3];
        cBytes[1] = lowBytes[2];
    }
}
