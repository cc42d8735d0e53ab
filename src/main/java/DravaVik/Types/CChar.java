/*
 * Holds one character taken from a single raw byte. The byte is widened to a 16-bit char for
 * reading, and only the low byte of the first character is kept when writing back.
 */
package DravaVik.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a C_CHAR type.
 */
public class CChar extends CStringType {

    @Override
    public String getTypeString() {
        return "CHAR";
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public void writeLowLevelDataToStream(DataOutputStream stream, byte[] cBytes) throws IOException {
        // The leading zero makes the pair a big-endian char, so raw byte 0xE9 reads as char 0x00E9
        // rather than a negative value.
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
            // An empty value is written as char 0, so the raw byte becomes 0.
            stream.writeChar(0);
        } else {
            stream.writeChar(m_strValue.charAt(0));
        }
    }

    @Override
    public void readLowLevelData(byte[] lowBytes, byte[] cBytes) {
        // writeChar puts the high byte first, so index 1 is the low byte; any high byte of the
        // character is dropped.
        cBytes[0] = lowBytes[1];
    }
}
