/*
 * Holds an unsigned 24-bit integer from three raw bytes, least significant first, padded to a
 * four-byte int.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_UNSIGN24 type.
 */
public class CUnsign24 extends CIntegralType {

    @Override
    public String getTypeString() {
        return "UNSIGN24";
    }

    @Override
    public int getSize() {
        return 3;
    }

    @Override
    public void writeLowLevelDataToStream(DataOutputStream stream, byte[] cBytes) throws IOException {
        // A zero top byte, unlike the sign byte used for signed 24-bit values, keeps the result in
        // 0 to 16777215.
        stream.writeByte(0);
        stream.writeByte(cBytes[2]);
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
        // The top byte of the int is discarded, so 16777216 is stored as three zero bytes.
        cBytes[0] = lowBytes[3];
        cBytes[1] = lowBytes[2];
        cBytes[2] = lowBytes[1];
    }
}
