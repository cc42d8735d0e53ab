/*
 * Holds a 32-bit floating value in the shared double field. Four raw bytes are reversed to and
 * from the big-endian float layout of the data streams.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_FLOAT type.
 */
public class CFloat extends CFloatingType {

    @Override
    public String getStringValue() {
        // Casting to float first prints the value at float precision, giving "0.1" instead of
        // "0.10000000149011612".
        return Float.toString((float)m_dValue);
    }

    @Override
    public void setStringValue(String s) {
        // Parsing as float rounds the text to float precision before it is widened into the double
        // field.
        m_dValue = Float.parseFloat(s);
    }

    @Override
    public String getTypeString() {
        return "FLOAT";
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
        m_dValue = stream.readFloat();
    }

    @Override
    public void writeHighLevelDataToStream(DataOutputStream stream) throws IOException {
        // Narrowing to float rounds away any extra double precision before the four bytes are
        // produced.
        stream.writeFloat((float)m_dValue);
    }

    @Override
    public void readLowLevelData(byte[] lowBytes, byte[] cBytes) {
        cBytes[0] = lowBytes[3];
        cBytes[1] = lowBytes[2];
        cBytes[2] = lowBytes[1];
        cBytes[3] = lowBytes[0];
    }
}
