/*
 * Holds a string value but moves only a single byte of raw data. Reading gives one character, and
 * writing stores the low byte of the first character.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_STRING type.
 */
public class CString extends CStringType {

    @Override
    public String getTypeString() {
        return "STRING";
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
        m_strValue = String.valueOf(stream.readChar());
    }

    @Override
    public void writeHighLevelDataToStream(DataOutputStream stream) throws IOException {
        if (m_strValue.isEmpty()) {
            // An empty value still writes one zero byte, so readLowLevelData has a byte at index
            // 0.
            stream.writeByte(0);
        } else {
            // writeBytes emits one byte per character, the low eight bits, so lowBytes[0] matches
            // the first character.
            stream.writeBytes(m_strValue);
        }
    }

    @Override
    public void readLowLevelData(byte[] lowBytes, byte[] cBytes) {
        cBytes[0] = lowBytes[0];
    }

}
