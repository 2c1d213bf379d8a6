// Stand-in for the chat SDK's com.easemob.exceptions.EMServiceNotReadyException (the chat service
// is not logged in / not ready), written from the app's calls.
package com.easemob.exceptions;

public class EMServiceNotReadyException extends EaseMobException {

	public EMServiceNotReadyException(String message) {
		super(message);
	}
}
