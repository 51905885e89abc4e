/*
 * A growable byte buffer that serves as both a write target and a sequential reader. add appends
 * at _length and enlarges the array when needed, while read walks _pos up to _length. Bytes past
 * _length can hold stale data, because clear and setLength only move the counters.
 */
package com.fenneren.ds.core;

public class XDSByteBuffer {

	private byte[] _data = null;
	private int _length = 0;
	private int _grow = 256;
	private int _pos = 0;

	public XDSByteBuffer() {
		xdsInit(256);
	}

	public XDSByteBuffer(int initlen) {
		xdsInit(initlen);
	}

	public void grow(int x) {
		// The growth step has a floor of 100 bytes, so grow(50) still adds 100.
		_grow = (x < 100) ? 100 : x;
		grow();
	}

	/**
	 * Enlarges the capacity by _grow and copies only the first _length bytes. For example, a
	 * capacity of 256 with _grow at 256 becomes 512.
	 */
	public void grow() {
		int alloc = _grow;

		if (_data != null) {
			alloc += _data.length;
		}

		byte[] buf = new byte[alloc];

		if (_length > 0) {
			System.arraycopy(_data, 0, buf, 0, _length);
		}

		_data = buf;
	}

	// INIT NEW INSTANCE
	private void xdsInit(int len) {
		_data = new byte[len];

		_length = 0;
	}

	// CLEAR ALL
	public void clear() {
		_length = 0;
		_pos = 0;
	}

	public int position() {
		return _pos;
	}

	public void setPosition(int pos) {
		if (pos > _length) {
			_pos = _length;
		} else if (pos < 0) {
			_pos = 0;
		} else {
			_pos = pos;
		}
	}

	public int read() {
		// Returns -1 at the end of the data instead of throwing. The mask returns each byte as a
		// value from 0 to 255.
		if (_length <= _pos) {
			return -1;
		}

		return _data[_pos++] & 0xff;
	}

	public int length() {
		return _length;
	}

	public void setLength(int len) {
		if (len < 0) {
			_length = 0;
			_pos = 0;
			return;
		}

		// Growing past capacity allocates exactly len bytes and keeps the existing content, so the
		// new bytes are zero.
		if (len > _data.length) {
			byte[] buf = new byte[len];

			if (_length > 0) {
				System.arraycopy(_data, 0, buf, 0, _length);
			}

			_data = buf;
			_length = len;
		} else {
			_length = len;
		}
	}

	public byte[] getBuffer() {
		return _data;
	}

	public XDSByteBuffer add(byte b) {
		// ALLOC MEMORY
		if (_length >= _data.length) {
			grow(_grow);
		}

		_data[_length++] = b;
		return this;
	}

	public XDSByteBuffer add(char c) {
		return add((byte) c);
	}

	public XDSByteBuffer add(int byteData) {
		return add((byte) byteData);
	}

	public XDSByteBuffer add(byte[] b, int pos, int len) {
		// ALLOC MEMORY
		if ((_length + len) >= _data.length) {
			grow(_grow + len);
		}

		System.arraycopy(b, pos, _data, _length, len);
		_length += len;
		return this;
	}

	public XDSByteBuffer add(byte[] b) {
		return add(b, 0, b.length);
	}

	public char[] toCharArray() {
		char[] c = new char[_length];
		for (int i = 0; i < _length; i++) {
			// Each byte becomes the char of the same value, so 0x80 becomes 0x0080.
			c[i] = (char) (_data[i] & 0xff);
		}
		return c;
	}

	public XDSByteBuffer add(XDSByteBuffer b) {
		return add(b.getBuffer(), 0, b.length());
	}

}
