/*
 * Implements a growable circular byte buffer: writes append at the tail, reads consume from the
 * head, and both wrap around the end of the backing array. The fields tie it together: head and
 * tail are array indexes, count is the number of stored bytes, and base is the stream position of
 * the byte at head. So position() = base+count is the next write position, and tail always equals
 * (head+count) modulo the capacity. Write paths call grow() first when count+n exceeds capacity,
 * then commitWrite(); read paths finish with advanceRead(). Big-endian values that straddle the
 * array end go through the *At helpers, whose 'afterEnd' argument is the number of bytes that
 * spill past the last index.
 */
package prirono.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import prirono.Assertions;
import prirono.Logger;
import prirono.text.CharsetNames;

/**
	Growable circular byte buffer for sequential reading and writing.
*/
public final class OctoBuffer implements SequentialBuffer, ByteSink
{
	private byte[]	buffer;
	private long	base;	// Stream position of the first byte in the buffer.
	/**
	 * Kept at or below base by mark(); resetToMark() moves the head back by base-mark, so the
	 * bytes between must still be in the array.
	 */
	private long	mark;	// Position saved by mark().
	private int		count;	// Number of bytes in the buffer.
	/**
	 * When count equals the capacity, head and tail are equal, so count alone tells a full buffer
	 * from an empty one.
	 */
	private int		head;	// Array index of the first byte.
	private int		tail;	// Array index just beyond the last byte.

	@Override
	public int available()
	{
		return size();
	}

	private void grow(final int moreBytes)
	{
		// Capacity falls back to Integer.MAX_VALUE when 1.5x growth overshoots the int range.
		long cap = Integer.MAX_VALUE;
		// Summed as long so that count+moreBytes cannot wrap negative before the range check.
		final long needed = (long)moreBytes+count;
		if (needed > Integer.MAX_VALUE)
			throw new OutOfMemoryError("Had "+count+" bytes. Wanted additional "+moreBytes+" bytes");

		long grown;
		// Grows by factor 1.5 until strictly above 'needed'. For example, capacity 52, count 50,
		// moreBytes 10: needed is 60, and 52 becomes 78, which is the new capacity.
		for (grown= Math.max(2, buffer.length); grown<=needed;grown=(grown*3)>>>1);
		if (grown<=Integer.MAX_VALUE) cap=grown; // Avoid overflow below.

		if (cap==buffer.length)
			Logger.log("Asked for resize octobuffer, when not needed: "+buffer.length+" "+moreBytes, 5, "OctoBuffer");
		else
		{
			if (cap>1024*1024*32)
				Logger.log("Octobuffer resized to more than error size; needs "+buffer.length+" + "+moreBytes+", allocated "+cap, 5, "OctoBuffer");

			final byte[] newBuf = new byte[(int)cap];
			// Unwrapped content needs one copy; wrapped content is copied as [head, end) followed
			// by [0, tail), so the new array holds it from index 0.
			if (head+count<=buffer.length)
				System.arraycopy(buffer, head, newBuf, 0, count);
			else
				if (count!=0)
				{
					final int firstLen = buffer.length-head;
					System.arraycopy(buffer, head, newBuf, 0, firstLen);
					System.arraycopy(buffer, 0, newBuf, firstLen, tail);
				}
			// The mark is reset to the current read position, because bytes before head are not
			// copied into the new array.
			mark=base;
			head=0;
			tail=count;
			buffer=newBuf;
		}
	}

	/**
		Read a 32-bit integer in big endian at an array index. The caller must
		guarantee that position is within the data content.
	*/
	private final int readIntAt(final int index, final int afterEnd)
	{
		// afterEnd is index+4-capacity. For 1 to 3, the trailing bytes come from array index 0
		// onward. For example, capacity 10 and index 7 read bytes 7, 8, 9, 0. The top byte needs
		// no mask because its sign bits are shifted out.
		if (afterEnd<=0)
			return buffer[index]<<24 | (buffer[index+1]&0xff)<<16 | (buffer[index+2]&0xff)<<8 | buffer[index+3]&0xff;
		if (afterEnd==1)
			return buffer[index]<<24 | (buffer[index+1]&0xff)<<16 | (buffer[index+2]&0xff)<<8 | buffer[0]   &0xff;
		return afterEnd==2 ? buffer[index]<<24 | (buffer[index+1]&0xff)<<16 | (buffer[0]&0xff)<<8 | buffer[1]&0xff
			: buffer[index]<<24 | (buffer[0]&0xff)<<16 | (buffer[1]&0xff)<<8 | buffer[2]&0xff;
	}

	/**
		Get the beginning of the buffer as a string, using at most 'maxLength' bytes.
		An empty buffer gives "{}".
	*/
	public String peekString(final int maxLength)
	{
		String str;
		if (isEmpty()) str= "{}";
		else
		{
			// n is the part before the array end; any rest is formatted from index 0 and appended.
			final int stopAt = Math.min(count, maxLength);
			final int n = Math.min(buffer.length-head, stopAt);
			str= StringUtil.formatBytes(buffer, head, n);
			if (n!=stopAt) str+= StringUtil.formatBytes(buffer, 0, stopAt-n);
		}
		return str;
	}

	public int transferTo(final ByteSource dst, int byteCount)
	{
		// Clamped to the source's size, then read into the free space at tail, split at the array
		// end when needed.
		if (byteCount<0) Assertions.check(false, "Argument length must not be negative: "+byteCount);
		if (byteCount>dst.size()) byteCount = dst.size();
		if (count+byteCount>buffer.length) grow(byteCount);
		final int n = Math.min(buffer.length-tail, byteCount);
		dst.read(buffer, tail, n);
		if (n!=byteCount) dst.read(buffer, 0, byteCount-n);
		commitWrite(byteCount);
		return byteCount;
	}

	public int prependShort(final int value)
	{
		if (count+2>buffer.length) grow(2);
		// Moves head and base back by 2 so the short becomes the first readable bytes. If head
		// lands on the last index, afterEnd is 1 and the low byte goes to index 0.
		unconsume(2);
		final int afterEnd = head+2-buffer.length;
		putShortAt(head, afterEnd, value);
		return 2;
	}

	private final void putShortAt(final int index, final int afterEnd, final int value)
	{
		if (afterEnd<=0)
		{
			buffer[index]   = (byte)(value>>>8);
			buffer[index+1] = (byte)value;
		} else
		{
			buffer[index]  = (byte)(value>>>8);
			buffer[0]      = (byte)value;
		}
	}

	@Override
	public int hashCode()
	{
		final int hashA = 4242;
		// Hashes the content in read order. For wrapped content, the hash of the first segment
		// seeds the hash of the second. base is not included.
		if (head+count<=buffer.length) return ByteCodec.hash(buffer, head, count, hashA);
		final int lower = buffer.length-head;
		final int hash = ByteCodec.hash(buffer, head, lower, hashA);
		return ByteCodec.hash(buffer, 0, count-lower, hash);
	}

	/** Relative to read head. */
	@Override
	public int peekInt(final int offset)
	{
		int index = head+offset;
		// No check against count: the caller must keep offset+4 within the content.
		if (index>=buffer.length) index-= buffer.length;
		return readIntAt(index, index+4-buffer.length);
	}

	public byte[] toByteArray()
	{
		final byte[] copy;
		// Copies the content and also consumes it. An empty buffer gives the shared empty array
		// and is unchanged.
		if (count==0) copy = ByteArrays.EMPTY;
		else
		{
			copy = new byte[count];
			final int n = Math.min(buffer.length-head, count);
			System.arraycopy(buffer, head, copy, 0, n);
			if (n!=count) System.arraycopy(buffer, 0, copy, n, count-n);
			advanceRead(count);
		}
		return copy;
	}

	/** Relative to the read head. */
	public int indexOf(final byte value, int offset)
	{
		if (offset>=count) return -1;
		if (offset<0) offset=0;
		int index = head+offset;
		if (index>=buffer.length) index-= buffer.length;
		// If the start index already wrapped, the scan runs up to tail. Otherwise it runs to the
		// end of the content or of the array, whichever comes first.
		final int end = index<head ? tail : Math.min(buffer.length, head+count);
		while (index<end)
		{
			if (buffer[index]==value) return offset;
			index+= 1;
			offset+= 1;
		}
		// Reaching the array end means the content continues at index 0, so the scan resumes there
		// up to tail. offset keeps counting from the read head.
		if (end==buffer.length)
		{
			index = 0;
			while (index<tail)
			{
				if (buffer[index]==value) return offset;
				index+= 1;
				offset+= 1;
			}
		}
		return -1;
	}

	/** The caller guarantees that 'index' is within the buffer. */
	private final void putLongAt(final int index, final int afterEnd, final long value)
	{
		// Splits into two ints by where the wrap falls. Example with capacity 10: index 5 gives
		// afterEnd 3, with the high int at 5..8 and the low int at 9,0,1,2. Index 8 gives afterEnd
		// 6, with the high int at 8,9,0,1 and the low int at 2..5.
		if (afterEnd<=0)
		{
			buffer[index]   = (byte)(value>>>56); buffer[index+1] = (byte)(value>>>48);
			buffer[index+2] = (byte)(value>>>40); buffer[index+3] = (byte)(value>>>32);
			buffer[index+4] = (byte)(value>>>24); buffer[index+5] = (byte)(value>>>16);
			buffer[index+6] = (byte)(value>>>8);  buffer[index+7] = (byte)value;
		} else if (afterEnd<=3)
		{
			putIntAt(index, 0, (int)(value>>>32));
			putIntAt(index+4, afterEnd, (int)value);
		} else
		{
			putIntAt(index, afterEnd-4, (int)(value>>>32));
			putIntAt(afterEnd-4, 0, (int)value);
		}
	}

	/** Writes 'value' in 7-bit groups, high groups first with the top bit set. */
	public int writeVarLong(final long value)
	{
		// Grows once for all bytes, so the writeByte calls below never need to reallocate. For a
		// size of 2, the value 300 is written as 0x82 then 0x2C.
		final int size = varLongSize(value);
		if (count+size>buffer.length) grow(size);
		for (int bit = size-1; bit>0; bit--) writeByte((int)(value>>>bit*7)|0x80);
		writeByte((int)(value&0x7f));
		return size;
	}

	public int appendFrom(final SizedByteWritable src)
	{
		final int n = src.size();
		if (n<=0) return 0;
		if (count+n>buffer.length) grow(n);
		// Copies directly only when the free run before the array end fits all n bytes. Otherwise
		// the source writes itself into this buffer through the ByteSink methods, which handle the
		// wrap.
		if (buffer.length-tail>=n)
		{
			final int nActual = src.copyTo(buffer, tail);
			commitWrite(nActual);
			return nActual;
		} else
			return src.writeTo(this);
	}

	@Override
	public byte[] readBytes(final int nBytes) throws BufferException
	{
		if (nBytes<0) throw new BufferException("OctoBuffer cannot read negative bytes in readBytes("+nBytes+").");
		if (nBytes>count)
			throw new BufferException("OctoBuffer not large enough ("+count+") for readBytes("+nBytes+").");
		final byte[] data;
		if (nBytes==0) data = ByteArrays.EMPTY; else
		{
			data = new byte[nBytes];
			final int n = Math.min(buffer.length-head, nBytes);
			System.arraycopy(buffer, head, data, 0, n);
			if (n!=nBytes) System.arraycopy(buffer, 0, data, n, nBytes-n);
			advanceRead(nBytes);
		}
		return data;
	}

	@Override
	public int readInt() throws BufferException
	{
		if (count<4) throw new BufferException("OctoBuffer not large enough ("+count+") for readInt()");
		final int afterEnd = head+4-buffer.length;
		final int value = readIntAt(head, afterEnd);
		advanceRead(4);
		return value;
	}

	/** Relative to read index. */
	public short peekShort(int offset)
	{
		int index = head+offset;
		if (index>=buffer.length) index-= buffer.length;
		return (short)getShortAt(index, index+2-buffer.length);
	}

	@Override
	public int read(final byte[] dst, final int offset, final int toRead)
	{
		// An empty buffer reports -1 even for a zero-length request, because that check comes
		// first.
		if (count==0) return -1;
		if (toRead==0) return 0;
		final int n = Math.min(toRead, count);
		final int un = Math.min(buffer.length-head, n);
		System.arraycopy(buffer, head, dst, offset, un);
		if (un!=n) System.arraycopy(buffer, 0, dst, offset+un, n-un);
		advanceRead(n);
		return n;
	}

	public int writeChars(final String str)
	{
		// One byte per char, keeping only the low 8 bits, so the result is only faithful for chars
		// below 256.
		final int nBytes = str.length();
		if (count+nBytes>buffer.length) grow(nBytes);
		final int n = Math.min(buffer.length-tail, nBytes);
		for (int i=0,j=tail;i<n;i++,j++) buffer[j] = (byte)str.charAt(i);
		if (n!=nBytes) for (int i=0,j=n;j<nBytes;j++,i++) buffer[i] = (byte)str.charAt(j);
		commitWrite(nBytes);
		return nBytes;
	}

	@Override
	public boolean isEmpty()
	{
		return count==0;
	}

	/**
		XOR 'nBytes' bytes starting at array index 'startAt' with 'bitmask',
		wrapping around the end of the array. A negative 'startAt' counts from the end.
	*/
	private void xorBytes(
		final int startAt,
		final int nBytes,
		final int bitmask)
	{
		// The second loop continues at index 0 for the bytes past the array end.
		int index = startAt<0 ? startAt+buffer.length : startAt;
		final int n = Math.min(buffer.length-index, nBytes);
		for (int i=0;i<n;i++) buffer[index+i]^= bitmask;
		if (n!=nBytes) for (int i=0;i<nBytes-n;i++) buffer[i]^= bitmask;
	}

	public int writeLong(final long value)
	{
		final int nBytes = 8;
		if (count+nBytes>buffer.length) grow(nBytes);
		final int afterEnd = tail+8-buffer.length;
		putLongAt(tail, afterEnd, value);
		commitWrite(nBytes);
		return nBytes;
	}

	public byte[] detachArray()
	{
		byte[] data;
		// A buffer that is exactly full from index 0 hands over its array without copying and
		// switches to the empty array. Either way the buffer ends up empty, with base advanced by
		// the old count.
		if (count==buffer.length && head==0)
		{
			data = buffer;
			buffer = ByteArrays.EMPTY;
			base+= count;
			count= head= tail= 0;
		} else
			data = toByteArray();
		return data;
	}

	/** The caller must guarantee that 'index' is within data range. */
	private final void putIntAt(final int index, final int afterEnd, final int n)
	{
		if (afterEnd<=0)
		{
			buffer[index]   = (byte)(n>>>24); buffer[index+1] = (byte)(n>>>16);
			buffer[index+2] = (byte)(n>>>8);  buffer[index+3] = (byte)n;
			return;
		} else if (afterEnd==1)
		{
			buffer[index]   = (byte)(n>>>24); buffer[index+1] = (byte)(n>>>16);
			buffer[index+2] = (byte)(n>>>8);
			buffer[0]       = (byte)n;
		} else if (afterEnd==2)
		{
			buffer[index]   = (byte)(n>>>24); buffer[index+1] = (byte)(n>>>16);
			buffer[0]       = (byte)(n>>>8);  buffer[1]       = (byte)n;
		} else
		{
			buffer[index]   = (byte)(n>>>24);
			buffer[0]       = (byte)(n>>>16); buffer[1]       = (byte)(n>>>8);
			buffer[2]       = (byte)n;
		}
	}

	/**
	 * The parameter 'count' shadows the field, so this.count is the stored size while base
	 * advances by the parameter.
	 */
	private void advanceRead(final int count)
	{
		head+=count;
		if (head>=buffer.length) head-= buffer.length;
		this.count-=count;
		base+= count;
	}

	@Override
	public int write(final byte[] src, final int index, final int length)
	{
		// Free space is checked before the copies, which is what lets the second copy start at
		// index 0 without overwriting unread bytes.
		if (count+length>buffer.length) grow(length);
		final int firstCopyLen = Math.min(buffer.length-tail, length);
		System.arraycopy(src, index, buffer, tail, firstCopyLen);
		if (firstCopyLen!=length)
			System.arraycopy(src, index+firstCopyLen, buffer, 0, length-firstCopyLen);
		commitWrite(length);
		return length;
	}

	/** The charset "GUESS" detects the charset from the content. */
	public String readString(final int nBytes, final String charset) throws BufferException
	{
		if (nBytes<0) throw new BufferException("readString in Octobuffer: "+nBytes+" < 0");
		if (nBytes>count) throw new BufferException("readString in Octobuffer: "+nBytes+" > "+count);
		final String text;
		if (nBytes==0) text= "";
		else
		{
			// The name is resolved after detection, so "GUESS" and explicit names go through the
			// same mapping.
			String charsetActual = charset.equals("GUESS") ? StringUtil.detectCharset(buffer, head, nBytes) : charset;
			charsetActual = CharsetNames.resolve(charsetActual);
			try
			{
				// The strict '<' sends content that ends exactly at the array end through the
				// copying path, which gives the same text.
				if (head+nBytes<buffer.length)
				{
					text = new String(buffer, head, nBytes, charsetActual);
					advanceRead(nBytes);
				} else
				{
					final byte[] data = readBytes(nBytes);
					text = new String(data, charsetActual);
				}
			} catch (final UnsupportedEncodingException e) { throw new RuntimeException(e); }
		}
		return text;
	}

	public int writeCrLf()
	{
		return writeByte('\r')+writeByte('\n');
	}

	/** Get the value at 'offset' from the read index. */
	public byte peekByte(final int offset)
	{
		int index = head+offset;
		if (index>=buffer.length) index-= buffer.length;
		return buffer[index];
	}

	/**
		Copy the buffer to 'dst', starting at 'offset' in that array.
		@return Number of bytes copied.
	*/
	@Override
	public int copyTo(final byte[] dst, final int offset)
	{
		// Does not consume. dst needs room for count bytes from offset.
		final int n = Math.min(buffer.length-head, count);
		System.arraycopy(buffer, head, dst, offset, n);
		if (n!=count) System.arraycopy(buffer, 0, dst, offset+n, count-n);
		return count;
	}

	public OctoBuffer(final long base, final byte[] buffer, final int head, final int count)
	{
		// A head of 0 is accepted even for a zero-length array.
		if (head!=0 && head>=buffer.length)
			Assertions.check(false, "Attempt to start OctoBuffer from offset "+head+" in "+buffer.length+"-byte array");
		if (count>buffer.length)
			Assertions.check(false, "Attempt to create "+count+"-byte OctoBuffer from "+buffer.length+"-byte array");
		// The given array is kept as the storage, so later writes into this buffer change the
		// caller's array.
		this.buffer	= (buffer.length==0) ? ByteArrays.EMPTY : buffer;
		this.base	= base;
		this.mark	= base;
		this.count	= count;
		this.head	= head;
		this.tail   = head+count;
		// The modulo on tail makes a full array starting at 0 get tail 0, equal to head.
		if (this.tail>=this.buffer.length) this.tail-= this.buffer.length;
	}

	/** Allocate a growable buffer with 'capacity' elements. */
	public OctoBuffer(final int capacity, final boolean directBuffer)
	{
		if (capacity == 0) buffer = ByteArrays.EMPTY;
		else buffer = directBuffer ? new byte[capacity] : new byte[capacity];
		clear();
	}

	public OctoBuffer() { this(52); }

	public long reserve(final int bytesToReserve)
	{
		if (count+bytesToReserve>buffer.length) grow(bytesToReserve);
		// Advances the write position without writing, so the reserved bytes keep whatever the
		// array held. The return is the position before the call: with base 100 and count 10,
		// reserving 4 returns 110.
		commitWrite(bytesToReserve);
		return base+count-bytesToReserve;
	}

	public SequentialBuffer slice2(final int length)
	{
		final int n = Math.min(length, count);
		// The slice shares this buffer's array, base and head, and has its own indexes, so reading
		// it leaves this buffer's position unchanged.
		return n<=0 ? EMPTY : new OctoBuffer(base, buffer, head, n);
	}

	public void clear()
	{
		tail = 0;
		head = 0;
		count= 0;
		// base returns to 0 as well, so positions restart after a clear.
		mark = base = 0;
	}

	public int readFromStream(final InputStream sock, int toRead, final boolean blocking) throws IOException
	{
		int totRead = 0;
		// Non-zero means the previous pass saw data, which allows one blocking single-byte read
		// when the buffer is full.
		int availLastTime = 1;
		while (toRead>0)
		{
			int available = sock.available();
			int n;
			if (available==0)
			{
				if (!blocking) break; // Non-blocking: stop when nothing is available.
				else
				{
					n = buffer.length-count;
					if (n==0)
					{
						// When the buffer is full, it blocks on one byte; writeByte then grows the
						// buffer. A 4096-byte bulk read follows.
						if (availLastTime!=0)
						{
							// Buffer full: block for a single byte first.
							final int b = sock.read();
							if (b<0) break;
							writeByte(b);
							toRead-= 1;
							totRead+= 1;
						}

						// Read bulk at least.
						//
						n = 4096;
					}
					availLastTime = 0;
				}
			} else
			{
				n = Math.max(available, buffer.length-count); // Will always be non-zero.
			}

			// Capped by the remaining request and 16 MiB per pass.
			n = IntMath.min(n, toRead, 16*1024*1024);
			if (count+n>buffer.length) grow(n); // Prepare buffer for reading.
			do
			{
				int batchLen;
				// A read never runs past the array end. The rest comes on the next iteration,
				// after commitWrite has wrapped tail to 0.
				if (tail+n<buffer.length) batchLen = sock.read(buffer, tail, n);
				else batchLen = sock.read(buffer, tail, buffer.length-tail);
				// End of stream returns the total read so far, including earlier passes.
				if (batchLen<0) return totRead;
				commitWrite(batchLen);
				toRead-= batchLen;
				n-= batchLen;
				totRead+= batchLen;
				available-= batchLen;
			}
			// In non-blocking mode, read no more than is available.
			while (n>0 && (blocking || available>0));
		}
		return totRead;
	}

	/**
		Search for given byte sequence, starting from 'indexAt'.
		@return Index of the start of a sequence in the buffer, or -1.
	*/
	@Override
	public int indexOf(final byte[] search, int indexAt)
	{
		if (indexAt>=count) return -1;
		if (indexAt<0) indexAt = 0;
		if (search.length==0) return indexAt;
		// The returned offset is relative to the read head. An empty pattern matches at indexAt,
		// but only when indexAt is inside the content.
		if (search.length>count-indexAt) return -1;
		final int lastStart = count-search.length+1;
		startLoop:
		for (int i=indexAt;i<lastStart;i++)
		{
			int index = head+i;
			for (int j=0;j<search.length;j++,index++)
			{
				if (index>=buffer.length) index-= buffer.length;
				if (search[j]!=buffer[index]) continue startLoop;
			}
			return i;
		}
		return -1;
	}

	@Override
	public int readMediumInt() throws BufferException
	{
		if (count<3) throw new BufferException("OctoBuffer not large enough ("+count+") for readMediumInt()");
		final int afterEnd = head+3-buffer.length;
		// The value is sign-extended from 24 bits: bytes 0xFF 0x00 0x01 give -65535.
		final int value = readMediumAt(head, afterEnd);
		advanceRead(3);
		return value;
	}

	@Override
	public int readUnsignedShort() throws BufferException
	{
		return readShort()&0xffff;
	}

	@Override
	public short readShort() throws BufferException
	{
		if (count<2) throw new BufferException("OctoBuffer not large enough ("+count+") for readShort()");
		final int afterEnd = head+2-buffer.length;
		final int value = getShortAt(head, afterEnd);
		advanceRead(2);
		return (short)value;
	}

	private int toIndex(final long position, final int length)
	{
		// Accepts only ranges inside [base, base+count]. For example, with base 100 and count 10,
		// position 108 with length 2 passes, and position 109 with length 2 throws.
		if (this.base>position || this.base+count<length+position)
			throw new PositionOutOfRangeException(position, length, this.base, this.base+count);
		int index = head+(int)(position-this.base);
		return index>=buffer.length ? index-buffer.length : index;
	}

	private int prepareWriteAt(final long position, final int length)
	{
		// Move the read position back if the position lies before it.
		//
		if (this.base>position) seek(position);

		// Grow the buffer if writing past its end.
		//
		final int afterStart = (int)(position-this.base);	// Non-negative.
		// Grows so that the capacity exceeds afterStart+length.
		if (afterStart+length>buffer.length) grow(afterStart+length-count);		// Bring buffer up to minimum capacity.
		// Only bytes past the current end extend count. With base 100 and count 10, writing 2
		// bytes at 108 adds 0, and at 115 adds 7, including a 5-byte gap that keeps the old array
		// contents.
		commitWrite((int)Math.max(0L, length+position-(this.base+count)));				// Updates this.count.
		final int index = afterStart+head;
		return index>=buffer.length ? index-buffer.length : index;
	}

	/** Compares the content, and the base offset if 'checkBase' is set. */
	private boolean equalsImpl(final Object o, final boolean checkBase)
	{
		if (o == null) return false;
		if (this == o) return true;
		// Any BufferView of equal size and content can compare equal, and its read index is walked
		// with wrap-around over its own array.
		if (!(o instanceof BufferView)) return false;

		final BufferView oBuf = (BufferView)o;
		if (count!=oBuf.size()) return false;
		if (checkBase && base!=oBuf.baseOffset()) return false;

		int index1 = head;
		int index2 = oBuf.readIndex();
		final byte[] array2 = oBuf.backingArray();
		for (int i=0;i<count;i++)
		{
			if (buffer[index1]!=array2[index2]) return false;
			if ((++index2)>=array2.length) index2-= array2.length;
			if ((++index1)>=buffer.length) index1-= buffer.length;
		}
		return true;
	}

	@Override
	public int drainTo(final ByteOutput dst)
	{
		// Writes the content in up to two runs but does not consume it.
		final int n = Math.min(buffer.length-head, count);
		dst.write(buffer, head, n);
		if (n!=count) dst.write(buffer, 0, count-n);
		return count;
	}

	public boolean seek(final long position)
	{
		boolean intact = true;
		if (base+count<position)
		{
			clear();
			// Jumping past the end discards all content, and the new position becomes both base
			// and mark.
			base = mark = position; // Move beyond current content.
		}
		else if (base<=position) // Throw out initial bytes, discard as needed.
		{
			advanceRead((int)(position-base));
		}
		else
		{
			final int n = (int)(base-position);
			// grow() resets mark to the old base, and unconsume then lowers base, so growing here
			// always makes the return value false.
			if (count+n>buffer.length) grow(n);
			unconsume(n);
			// false means the mark now lies ahead of the new read position.
			if (mark>base) intact = false;
		}
		return intact;
	}

	@Override
	public String readUtf8(final int nBytes) throws BufferException
	{
		final String text;
		if (nBytes<0) throw new BufferException("readString in Octobuffer: "+nBytes+" < 0");
		if (nBytes>count) throw new BufferException("readString in Octobuffer: "+nBytes+" > "+count);
		if (nBytes==0)
			text = "";
		else if (head+nBytes<=buffer.length)
		{
			text = TextCodec.decode(buffer, head, nBytes);
			advanceRead(nBytes);
		} else
		{
			final byte[] data = readBytes(nBytes);
			text = TextCodec.decode(data);
		}
		return text;
	}

	/**
		Writes a 32-bit value at the end of the buffer, growing the buffer as needed.
		@return Length in bytes (4).
	*/
	public int writeInt(final int value)
	{
		if (count+4>buffer.length) grow(4);
		final int afterEnd = tail+4-buffer.length;
		putIntAt(tail, afterEnd, value);
		commitWrite(4);
		return 4;
	}

	/** Gets a string representation of all bytes in this buffer. */
	public String contentAsString()
	{
		String str;
		if (isEmpty()) str= "";
		else
		{
			final int n = Math.min(buffer.length-head, count);
			// A continuation byte (10xxxxxx) at index 0 means a multi-byte UTF-8 character
			// straddles the wrap, so the whole content is decoded from a contiguous copy. This
			// call does not consume.
			if (n!=count && (buffer[0]&0xc0)==0x80)
				str= TextCodec.decode(copyAllBytes(), 0, count);
			else
			{
				str= TextCodec.decode(buffer, head, n);
				if (n!=count) str+= TextCodec.decode(buffer, 0, count-n);
			}
		}
		return str;
	}

	/** Wraps 'data' without copying it. */
	public OctoBuffer(final byte[] data)
	{
		this(0L, data, 0, data.length);
	}

	/**
		Writes a byte at the end of the buffer, growing the buffer as needed.
		@return Length in bytes (1).
	*/
	@Override
	public int writeByte(final int value)
	{
		if (count+1>buffer.length) grow(1);
		buffer[tail] = (byte)value;
		commitWrite(1);
		return 1;
	}

	public long markPosition()
	{
		final long offset = position();
		// Writes a 2-byte placeholder and returns its position, for backpatchLength() to fill
		// later.
		writeShort(0);
		return offset;
	}

	/** Shows at most the first 8 KiB of the buffer. */
	@Override public String toString()
	{
		return peekString(8*1024);
	}

	public void ensureCapacity(final int freeCapacity)
	{
		if (count+freeCapacity>buffer.length) grow(freeCapacity);
	}

	@Override
	public void resetToMark()
	{
		// Relies on the bytes between mark and the head still being in the array; no growth or
		// range check is done.
		unconsume((int)(base-mark));
	}

	@Override
	public long skip(final long length)
	{
		if (length<0) Assertions.check(false, "Cannot skip negative length: "+length);
		// Clamped to the stored bytes; the return value is the number actually skipped.
		final int n = (int)Math.min(length, count);
		advanceRead(n);
		return n;
	}

	/** Copy content to output array. The buffer status hasn't changed after this call. */
	@Override
	public byte[] copyAllBytes()
	{
		final byte[] data = new byte[count];
		final int n = Math.min(buffer.length-head, count);
		System.arraycopy(buffer, head, data, 0, n);
		if (n!=count) System.arraycopy(buffer, 0, data, n, count-n);
		return data;
	}

	/**
	 * Does not check capacity: callers grow first, otherwise tail would pass head and overwrite
	 * unread bytes.
	 */
	private void commitWrite(final int bytes)
	{
		this.tail+= bytes;
		if (this.tail>=this.buffer.length) this.tail-= this.buffer.length;
		this.count+=bytes;
	}

	@Override public int appendFrom(final ByteWritable src)
	{
		return (src instanceof SizedByteWritable) ? appendFrom((SizedByteWritable)src) : src.writeTo(this);
	}

	/** Number of bytes writeVarLong() uses for 'value'. */
	public static int varLongSize(final long value)
	{
		// Zero still takes one byte; other values take one byte per 7 significant bits.
		return value==0 ? 1 : IntMath.ceilDiv(LongBits.highestBit(value)+1, 7);
	}

	@Override
	public int size()
	{
		return count;
	}

	private final int readMediumAt(final int index, final int afterEnd)
	{
		if (afterEnd<=0)
			return buffer[index]<<16 | (buffer[index+1]&0xff)<<8 | buffer[index+2]&0xff;
		if (afterEnd==1)
			return buffer[index]<<16 | (buffer[index+1]&0xff)<<8 | buffer[0]&0xff;
		return buffer[index]<<16 | (buffer[0]&0xff)<<8 | buffer[1]&0xff;
	}

	/** <pre>
	Write 8-bit integer at 'position', extending the buffer as needed. </pre>
	@param value The 8 lower bits are used.
	*/
	public int writeByteAt(final long position, final int value)
	{
		final int index = prepareWriteAt(position, 1);
		// Fits the array because prepareWriteAt has already grown it and wrapped the index.
		this.buffer[index] = (byte)value;
		return 1;
	}

	/** Moves the read position back; the caller guarantees that there is room for that many bytes. */
	private void unconsume(final int bytes)
	{
		head-=bytes;
		// Wraps backwards; the caller must make sure count+bytes fits the capacity.
		if (head<0) head+= buffer.length;
		count+=bytes;
		base-= bytes;
	}

	@Override
	public boolean isWrapped()
	{
		// Content ending exactly at the array end does not count as wrapped.
		return head+count>buffer.length;
	}

	public byte[] readZeroTerminated() throws BufferException
	{
		final int n = indexOf((byte)0, 0);
		if (n<0) throw new BufferException("Did not find 0 terminator. Buffer size is "+count);
		// The returned bytes exclude the terminator, which readByte then consumes.
		final byte[] text = readBytes(n);
		if (readByte()!=0) Assertions.check(false, "prirono.util.array.OctoBuffer.java(OctoBuffer.java:918)");
		return text;
	}

	@Override
	public byte readByte() throws BufferException
	{
		if (count==0) throw new BufferException("OctoBuffer empty on read()");
		final byte value = buffer[head];
		advanceRead(1);
		return value;
	}

	/**
		Writes a 16-bit value at the end of the buffer, growing the buffer as needed.
		@return Length in bytes (2).
	*/
	public int writeShort(final int value)
	{
		if (count+2>buffer.length) grow(2);
		final int afterEnd = tail+2-buffer.length;
		putShortAt(tail, afterEnd, value);
		commitWrite(2);
		return 2;
	}

	@Override
	public boolean hasNoData()
	{
		return isEmpty();
	}

	public int writeCString(final String string)
	{
		// The returned length counts the UTF-8 bytes plus the terminating zero.
		final int length = writeUtf8(string);
		writeByte(0);
		return length+1;
	}

	/**
		Write a 16-bit integer at 'position' in the buffer, extending the buffer as needed.
	*/
	public int writeShortAt(final long position, final int value)
	{
		final int index = prepareWriteAt(position, 2);
		// The index is already wrapped, so afterEnd is 1 only when the short starts on the last
		// array slot.
		final int afterEnd = index+2-buffer.length;
		putShortAt(index, afterEnd, value);
		return 2;
	}

	public long writeZigZagLong(final long value)
	{
		return writeVarLong(LongBits.zigZagEncode(value));
	}

	@Override
	public int readUnsignedByte() throws BufferException
	{
		return readByte()&0xff;
	}

	private final int getShortAt(final int index, final int afterEnd)
	{
		// The byte is sign-extended; callers cast to short or mask it with 0xffff.
		if (afterEnd<=0) return buffer[index]<<8 | buffer[index+1]&0xff;
		return buffer[index]<<8 | buffer[0]&0xff;
	}

	public OctoBuffer(final byte[] data, final int index, final int length)
	{
		this(0, data, index, length);
	}

	@Override
	public void mark()
	{
		mark = base;
	}

	@Override
	public boolean isEndOfStream()
	{
		return false;
	}

	public int writeUtf8(final String string)
	{
		// ASCII strings take the fast path of one byte per char; others are encoded first and then
		// written.
		return StringUtil.isAscii(string) ? writeChars(string) : writeAll(TextCodec.encode(string));
	}

	@Override
	public int peekUnsigned(final int offset)
	{
		return peekByte(offset)&0xff;
	}

	public OctoBuffer(final int capacity)
	{
		this(capacity, false);
	}

	@Override
	public boolean equals(final Object o)
	{
		return equalsImpl(o, true);
	}

	public void xorBytesAt(final long position, final int nBytes, final int bitmask)
	{
		// toIndex first checks that the whole range is stored content.
		xorBytes(toIndex(position, nBytes), nBytes, bitmask);
	}

	public int backpatchLength(final long lengthAt)
	{
		final long endAt = position();
		// Stores the number of bytes written after the 2-byte placeholder. With a placeholder at
		// 100 and 30 bytes written after it, endAt is 132 and the stored value is 30.
		writeShortAt(lengthAt, (short)(endAt-lengthAt-2));
		return 2;
	}

	public long position()
	{
		// The write position in stream terms, not an array index.
		return base+count;
	}

	@Override
	public int writeIndex()
	{
		return tail;
	}

	@Override
	public String readCString() throws BufferException
	{
		return TextCodec.decode(readZeroTerminated());
	}

	@Override
	public ByteSource slice(final int nBytes)
	{
		return slice2(nBytes);
	}

	public SequentialBuffer sliceRemaining()
	{
		return slice2(count);
	}

	@Override
	public byte[] backingArray()
	{
		// The live array, not a copy; it is replaced whenever grow() reallocates.
		return buffer;
	}

	@Override
	public long baseOffset()
	{
		return base;
	}

	@Override
	public BufferCursor cursor()
	{
		return new BufferCursor(this);
	}

	public int capacity()
	{
		return buffer.length;
	}

	@Override
	public int readIndex()
	{
		return head;
	}

	@Override
	public int writeAll(final byte[] buf)
	{
		return write(buf, 0, buf.length);
	}

}
