package com.valmeto.cloud.api.adapter.runtime;

/**
 * The ByteBuffer holds blob data received from the endpoint.
 *
 */
public class ByteBuffer {

	private int length;

	private byte[] byteBuffer;

	/**
	 * Stores the array as passed, and length is not checked here, so callers should use isValid
	 * before reading.
	 */
	public ByteBuffer(byte[] byteBuffer, int length) {
		this.length = length;
		this.byteBuffer = byteBuffer;
	}

    /**
     * Returns the length of the the available bytes in the the ByteBuffer.
     * @return The length of the the available bytes.
     */
	public int getLength() {
		return length;
	}


	/**
	 * Returns the raw bytes held in the ByteBuffer
	 * @return raw bytes
	 */
	public byte[] getBytes() {
		return byteBuffer;
	}

	/**
	 * Indicates whether the byte buffer contains valid data
	 * i.e. will return true only when byte buffer is NOT NULL
	 * and the length does not exceed the size of the byte buffer
	 *
	 * @return boolean indicating if bytebuffer is valid
	 */
	public boolean isValid() {
		// length may be smaller than the array. For example, an 8-byte array with length 5 is
		// valid, while length 9 is not.
		if (byteBuffer != null && length <= byteBuffer.length)
			return true;
		else
			return false;
	}
}
