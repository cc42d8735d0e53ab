/*
 * Holds a two-byte raw value as an unsigned integer by padding it to four bytes and reading it
 * with readInt.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_FIELD type.
 */
public class CField extends CIntegralType {

    @Override
    public String getTypeString() {
        return "FIELD";
    }

    @Override
    public int getSize() {
        return 2;
    }

    @Override
    public void writeLowLevelDataToStream(DataOutputStream stream, byte[] cBytes) throws IOException {
        // Two zero bytes on the high end keep the value non-negative, so raw bytes {0xFF, 0xFF}
        // read as 65535, not -1.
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
        // Only the two low bytes of the int are kept, so values outside 0 to 65535 wrap.
        cBytes[0] = lowBytes[3];
        cBytes[1] = lowBytes[2];
    }
}
