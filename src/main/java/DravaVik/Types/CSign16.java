/*
 * Holds a signed 16-bit integer whose raw form is two bytes, least significant first.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_SIGN16 type.
 */
public class CSign16 extends CIntegralType {

    @Override
    public String getTypeString() {
        return "SIGN16";
    }

    @Override
    public int getSize() {
        return 2;
    }

    @Override
    public void writeLowLevelDataToStream(DataOutputStream stream, byte[] cBytes) throws IOException {
        // Swapping to big-endian lets readShort sign-extend, so raw {0xFF, 0xFF} gives -1.
        stream.writeByte(cBytes[1]);
        stream.writeByte(cBytes[0]);
    }

    @Override
    public void readHighLevelDataFromStream(DataInputStream stream) throws IOException {
        m_lValue = stream.readShort();
    }

    @Override
    public void writeHighLevelDataToStream(DataOutputStream stream) throws IOException {
        // The cast keeps only the low 16 bits, so out-of-range values wrap; for example, 32768
        // becomes -32768.
        stream.writeShort((short)m_lValue);
    }

    @Override
    public void readLowLevelData(byte[] lowBytes, byte[] cBytes) {
        cBytes[0] = lowBytes[1];
        cBytes[1] = lowBytes[0];
    }
}
