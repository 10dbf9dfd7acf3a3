/**
 * A whole resource held in memory, read from `offset` on. Numbers are big-endian; a string is a
 * 2-byte length followed by one byte per character.
 */
public final class ResourceReader {
    public byte[] data;
    public int offset;

    public ResourceReader(byte[] data) {
        this.data = data;
    }

    public final byte readByte() {
        return data[offset++];
    }

    public final int readInt() {
        int value = 0;

        for (int i = 0; i < 4; ++i) {
            // & 255 drops sign extension. Bytes 00 00 01 02 give 258.
            value = value << 8 | data[offset++] & 255;
        }

        return value;
    }

    public final String readString() {
        // The length is two unsigned bytes, at most 65535. Each character is one byte, 0 to 255.
        int length = (data[offset] & 255) << 8 | data[offset + 1] & 255;
        offset += 2;
        char[] chars = new char[length];

        for (int i = 0; i < length; ++i) {
            chars[i] = (char) (data[offset++] & 255);
        }

        return new String(chars);
    }
}
