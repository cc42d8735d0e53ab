/*
 * Holds a 64-bit floating value whose raw form is eight bytes in the reverse of the big-endian
 * layout that DataInputStream and DataOutputStream use. Each conversion therefore flips the bytes
 * around a readDouble or writeDouble call.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_DOUBLE type.
 */
public class CDouble extends CFloatingType {

    @Override
    public String getStringValue() {
        return Double.toString(m_dValue);
    }

    @Override
    public void setStringValue(String s) {
        m_dValue = Double.parseDouble(s);
    }

    @Override
    public String getTypeString() {
        return "DOUBLE";
    }

    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public void writeLowLevelDataToStream(DataOutputStream stream, byte[] cBytes) throws IOException {
        // cBytes[7] goes first because the raw bytes are least significant first, while readDouble
        // expects the most significant byte first.
        stream.writeByte(cBytes[7]);
        stream.writeByte(cBytes[6]);
        stream.writeByte(cBytes[5]);
        stream.writeByte(cBytes[4]);
        stream.writeByte(cBytes[3]);
        stream.writeByte(cBytes[2]);
        stream.writeByte(cBytes[1]);
        stream.writeByte(cBytes[0]);
    }

    @Override
    public void readHighLevelDataFromStream(DataInputStream stream) throws IOException {
        m_dValue = stream.readDouble();
    }

    @Override
    public void writeHighLevelDataToStream(DataOutputStream stream) throws IOException {
        stream.writeDouble(m_dValue);
    }

    @Override
    public void readLowLevelData(byte[] lowBytes, byte[] cBytes) {
        // Undoes the byte order of writeDouble: lowBytes[0] is the most significant byte and lands
        // at cBytes[7].
        cBytes[0] = lowBytes[7];
        cBytes[1] = lowBytes[6];
        cBytes[2] = lowBytes[5];
        cBytes[3] = lowBytes[4];
        cBytes[4] = lowBytes[3];
        cBytes[5] = lowBytes[2];
        cBytes[6] = lowBytes[1];
        cBytes[7] = lowBytes[0];
    }
}
