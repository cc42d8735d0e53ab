/*
 * Holds a signed 24-bit integer stored as three raw bytes, least significant first, and widened to
 * a 32-bit int for reading.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_SIGN24 type.
 */
public class CSign24 extends CIntegralType {

    @Override
    public String getTypeString() {
        return "SIGN24";
    }

    @Override
    public int getSize() {
        return 3;
    }

    @Override
    public void writeLowLevelDataToStream(DataOutputStream stream, byte[] cBytes) throws IOException {
        // Sign-extend the 24-bit value to 32 bits
        stream.writeByte(cBytes[2] < 0 ? 0xFF : 0);
        // The three bytes follow the sign byte in big-endian order, so raw {0x00, 0x00, 0x80}
        // reads as 0xFF800000, which is -8388608.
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
        // lowBytes[0] holds only the sign extension and is dropped, so values outside the 24-bit
        // range wrap.
        cBytes[0] = lowBytes[3];
        cBytes[1] = lowBytes[2];
        cBytes[2] = lowBytes[1];
    }
}
