/*
 * Holds a signed 32-bit integer whose raw form is four little-endian bytes. These are reversed to
 * and from the big-endian int that DataInputStream and DataOutputStream use.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_SIGN32 type.
 */
public class CSign32 extends CIntegralType {

    @Override
    public String getTypeString() {
        return "SIGN32";
    }

    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public void writeLowLevelDataToStream(DataOutputStream stream, byte[] cBytes) throws IOException {
        stream.writeByte(cBytes[3]);
        stream.writeByte(cBytes[2]);
        stream.writeByte(cBytes[1]);
        stream.writeByte(cBytes[0]);
    }

    @Override
    public void readHighLevelDataFromStream(DataInputStream stream) throws IOException {
        // readInt's result is sign-extended when stored in the long field, so raw {0xFF, 0xFF,
        // 0xFF, 0xFF} gives -1.
        m_lValue = stream.readInt();
    }

    @Override
    public void writeHighLevelDataToStream(DataOutputStream stream) throws IOException {
        // Casting to int keeps only the low 32 bits of the long value.
        stream.writeInt((int)m_lValue);
    }

    @Override
    public void readLowLevelData(byte[] lowBytes, byte[] cBytes) {
        cBytes[0] = lowBytes[3];
        cBytes[1] = lowBytes[2];
        cBytes[2] = lowBytes[1];
        cBytes[3] = lowBytes[0];
    }
}
