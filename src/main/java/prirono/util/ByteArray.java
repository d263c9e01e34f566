package prirono.util;

import prirono.Assertions;

/** Helper class for byte-io on a growable byte array */
public final class ByteArray implements ByteStream, ByteSink, ByteSource {

  /** The byte buffer we use to store data */
  private byte[] buffer;

  /** The length of data in the array, the index we can write from */
  private int length = 0;

  /** The position where we read next, which is always lower (or equal) to length */
  private int position = 0;

  /** The position where we will reset to */
  private int markPosition = 0;

  /** Constructor that simply copies the bytes (so we avoid side effects) */
  public ByteArray(byte[] bytes) {
    // The copy means later changes to the caller's array do not reach this buffer.
    buffer = new byte[bytes.length];
    System.arraycopy(bytes, 0, buffer, 0, bytes.length);
    length = bytes.length;
  }

  /** Bytes to store is increased to reflect the amount that can be stored */
  private void ensureCapacity(int extra) {
    // Growth happens even when the data would just fit, so at least one spare byte always remains.
    if ((this.length + extra) < buffer.length) {
      // Current size is enough
      return;
    }
    // Double size until there is room enough for the data
    int newSize = Math.max(1, buffer.length * 2);
    // Doubling from at least 1 also covers an empty buffer. A 4-byte buffer holding 3 bytes grows
    // to 8 when one more byte is written.
    while (newSize <= (this.length + extra)) {
      newSize *= 2;
    }
    byte[] newMyBytes = new byte[newSize];
    System.arraycopy(buffer, 0, newMyBytes, 0, length);
    buffer = newMyBytes;
  }

  public void mark() {
    markPosition = position;
  }
  
  public boolean markSupported() {
    return true;
  }
  
  public void reset() {
    position = markPosition;
  }
  
  public int available() {
    return length - position;
  }

  /** Wraps the internals of array.read() */
  public int read(byte[] byteBuffer, int offset, int maxLength) {
    // Returns -1 whenever nothing is copied, including when maxLength is 0 or negative.
    int readLength= Math.min(maxLength, available());
    if (readLength > 0) {
      System.arraycopy(buffer, position, byteBuffer, offset, readLength);
      position += readLength;
    }
    else {
      readLength= -1;
    }
    return readLength;
  }

  public long skip(long skipLength) {
    // Negative skips are clamped to 0 and long skips to the available bytes, so the int cast
    // cannot overflow.
    skipLength = skipLength < 0L ? 0L: skipLength;
    skipLength = Math.min(skipLength, available());
    position += (int)skipLength;
    return skipLength;
  }
  
  // ------------------------ reading ------------------------

  /** Returns the next byte. If no availble: throw overflow exception - as this should be checked normally */
  public int readUnsignedByte() throws BufferException {
    if (position >= length) {
      throw new BufferException("ByteArray empty on read()");
    }
    return 0xFF & buffer[position++];
  }

  /** To simply satisfy dual interface */
  public int readByte() throws BufferException {
    return readUnsignedByte();
  }

  /** Reads one byte; any nonzero value is true */
  public boolean readBoolean() throws BufferException {
    return readUnsignedByte() != 0;
  }

  /** Returns the next 4 byte. If no available: throw overflow exception - as this should be checked normally */
  public int readInt() throws BufferException {
    // The bounds check comes before position moves, so a failed read leaves the position
    // unchanged.
    if ((position+4) > length) {
      throw new BufferException("ByteArray cannot readInt()");
    }
    position += 4;
    return ByteCodec.getInt(buffer, position - 4);
  }
  
  /** Returns the next 8 byte. If no available: throw overflow exception - as this should be checked normally */
  public long readLong() throws BufferException {
    if ((position+8) > length) {
      throw new BufferException("ByteArray cannot readLong()");
    }
    position += 8;
    return ByteCodec.getLong(buffer, position - 8);
  }

  /** Reads a string from the specified number of bytes */
  public String readString(int size) throws BufferException {
    if (size < 0) {
      Assertions.check(false, "ByteArray corrupt - negative string length");
    }
    // The check runs before position moves, so a too-long size leaves the position unchanged.
    if (size > (length - position)) {
      throw new BufferException("String size is set larger than available bytes");
    }
    int start = position;
    position += size;
    return TextCodec.decode(buffer, start, size);
  }

  /** Reads an int length followed by a string of that many bytes */
  public String readLengthPrefixedString() throws BufferException {
    // The length int stays consumed even if readString then throws.
    return readString(readInt());
  }

  public int accept(ByteWritable sender) {
    return sender.writeTo(this);
  }

  // ------------------------ writing ------------------------

  public int writeByte(int value) {
    // Writes append at length and never move the read position.
    ensureCapacity(1);
    buffer[length++] = (byte)value;
    return 1;
  }

  public int writeBytes(byte[] bytes) {
    ensureCapacity(bytes.length);
    System.arraycopy(bytes, 0, buffer, length, bytes.length);
    length += bytes.length;
    return bytes.length;
  }

  /** Simple wrapper around the write-bytes method */
  public int writeRange(byte[] bytes, int offset, int len) {
    ensureCapacity(len);
    System.arraycopy(bytes, offset, buffer, length, len);
    length += len;
    return len;
  }

  // ------------------------ helper ------------------------
  
  public boolean equals(Object object) {
    boolean result= false;
    if (object != null && object instanceof ByteArray) {
      ByteArray otherArray= (ByteArray)object;
      // Only the first length bytes are compared; spare capacity, read position and mark are
      // ignored.
      result= length == otherArray.length && ByteArrays.regionEquals(buffer, otherArray.buffer, length);
    }
    else if (object != null && object instanceof byte[]) {
      byte[] otherBuffer= (byte[])object;
      result= length == otherBuffer.length && ByteArrays.regionEquals(buffer, otherBuffer, length);
    }
    return result;
  }
  
    public int hashCode() {
    // Hashes the same range equals compares, so equal arrays hash alike.
    return ByteCodec.hash(buffer, 0, length);
  }

  /** Returns the readble version */
  public String toString() {
    return StringUtil.formatBytes(buffer, 0, length);
  }
  
  public boolean isExhausted() {
    return available() <= 0;
  }

}
