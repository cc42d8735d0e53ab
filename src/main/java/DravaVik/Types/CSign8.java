/*
 * Holds a signed 8-bit integer; the single raw byte needs no reordering.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_SIGN8 type.
 */
public class CSign8 extends CIntegralType {

    @Override
    public String getTypeString() {
        return "SIGN8";
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public void writeLowLevelDataToStream(DataOutputStream stream, byte[] cBytes) throws IOException {
        stream.writeByte(cBytes[0]);
    }

    @Override
    public void readHighLevelDataFromStream(DataInputStream stream) throws IOException {
        // readByte yields -128 to 127, so raw 0xFF is stored as -1.
        m_lValue = stream.readByte();
    }

    @Override
    public void writeHighLevelDataToStream(DataOutputStream stream) throws IOException {
        // The cast keeps only the low 8 bits, so 200 is stored as 0xC8 and reads back as -56.
        stream.writeByte((byte)m_lValue);
    }

    @Override
    public void readLowLevelData(byte[] lowBytes, byte[] cBytes) {
        cBytes[0] = lowBytes[0];
    }
}
