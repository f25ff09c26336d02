package com.handmark.express.common;

/**
 * Thrown while building a request when no account can identify the user.
 */
public class NoAccountException extends Exception {
	private static final long serialVersionUID = 1L;
}
