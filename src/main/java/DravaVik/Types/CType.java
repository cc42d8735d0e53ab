package DravaVik.Types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This abstract class provides the base functionality for all C Types.
 *
 */
public abstract class CType {

    /**
     * Gets the parameters value as a long.
     * @return The value of the parameter as a long.
     */
    public abstract long getIntegralValue();

    /**
     * Sets the parameter value.
     * @param value The new value of the parameter
     */
    public abstract void setIntegralValue(long value);

    /**
     * Gets the parameters value as a double.
     * @return The value of the parameter as a double.
     */
    public abstract double getFloatingValue();

    /**
     * Sets the parameter value.
     * @param value The new value of the parameter
     */
    public abstract void setFloatingValue(double value);

    /**
     * Gets the parameters value as a string.
     * @return The value of the parameter as a string.
     */
    public abstract String getStringValue();

    /**
     * Sets the parameter value.
     * @param value The new value of the parameter
     */
    public abstract void setStringValue(String value);

    /**
     * Gets the string that represents the data type.
     * @return The string that represents the data type.
     */
    public abstract String getTypeString();

    /**
     * Gets the number of bytes the data occupies after being translated to
     * the raw format (on disk).
     * @return The number of bytes that the data uses in the raw format.
     */
    public abstract int getSize();

    /**
     * Writes the the data in the raw format (on disk) to the given Data Stream.
     * @param stream The stream to write to.
     * @param cBytes The low level representation of the data.
     * @throws IOException If the stream throws.
     */
    public abstract void writeLowLevelDataToStream(
            DataOutputStream stream, byte[] cBytes) throws IOException;

    /**
     * Reads the the data in the high level format from the given Data Stream.
     * @param stream The stream to read from.
     * @throws IOException If the stream throws.
     */
    public abstract void readHighLevelDataFromStream(DataInputStream stream)
            throws IOException;

    /**
     * Writes the the data in the high level format to the given Data Stream.
     * @param stream The stream to write to.
     * @throws IOException If the stream throws.
     */
    public abstract void writeHighLevelDataToStream(DataOutputStream stream)
            throws IOException;

    /**
     * Reads the value of the parameter from the low level format data.
     * @param lowBytes The low level representation of the data.
     * @param cBytes The array to place the low level data in.
     */
    public abstract void readLowLevelData(byte[] lowBytes, byte[] cBytes);

    /**
     * Converts the raw format of the data (on disk) to the high level
     * format used.
     * @param cBytes The raw format (on disk).
     * @throws IOException Whenever there are problems reading from the data
     * streams.
     */
    public void convertFromCByteArray(byte[] cBytes) throws IOException
    {
        // Write the bytes to a ByteArray
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeLowLevelDataToStream( new DataOutputStream(stream) , cBytes);
        byte[] lowBytes = stream.toByteArray();
        // The read must follow the write, because it consumes exactly the bytes the write
        // produced.
        ByteArrayInputStream byteIn = new ByteArrayInputStream( lowBytes );
        readHighLevelDataFromStream(new DataInputStream(byteIn));
    }

    /**
     * Converts the high level format of the data to the raw format (on
     * disk) used.
     * @param cBytes The raw format (on disk).
     * @throws IOException Whenever there are problems writing to the data
     * streams.
     */
    public void convertToCByteArray(byte[] cBytes) throws IOException
    {
        // Write the bytes to a ByteArray
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The high-level value is first serialised big-endian, then picked apart into the raw
        // little-endian layout. cBytes must already have room for getSize() bytes.
        writeHighLevelDataToStream(new DataOutputStream(stream));
        byte[] lowBytes = stream.toByteArray();
        readLowLevelData(lowBytes,cBytes);
    }

}
