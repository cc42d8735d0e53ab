/*
 * Holds an unsigned 8-bit integer, widened to a two-byte short so the raw byte reads as 0 to 255.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_UNSIGN8 type.
 */
public class CUnsign8 extends CIntegralType {

    @Override
    public String getTypeString() {
        return "UNSIGN8";
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public void writeLowLevelDataToStream(DataOutputStream stream, byte[] cBytes) throws IOException {
        stream.writeByte(0);
        stream.writeByte(cBytes[0]);
    }

    @Override
    public void readHighLevelDataFromStream(DataInputStream stream) throws IOException {
        // The zero high byte keeps readShort positive, so raw 0xFF is stored as 255.
        m_lValue = stream.readShort();
    }

    @Override
    public void writeHighLevelDataToStream(DataOutputStream stream) throws IOException {
        stream.writeShort((short)m_lValue);
    }

    @Override
    public void readLowLevelData(byte[] lowBytes, byte[] cBytes) {
        // Only the short's low byte is kept, so 256 is stored as 0.
        cBytes[0] = lowBytes[1];
    }
}
