/*
 * A checked IOException subtype with an optional message, so callers can catch it separately from
 * other I/O failures.
 */
package com.fenneren.ds.core;

import java.io.IOException;

public class XDSMimeException extends IOException {
	private static final long serialVersionUID = 1L;

	public XDSMimeException() {
		super();
	}

	public XDSMimeException(String message) {
		super(message);
	}
}
