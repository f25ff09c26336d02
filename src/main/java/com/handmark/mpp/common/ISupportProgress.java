package com.handmark.mpp.common;

import com.handmark.mpp.server.MppServerBase;

/**
 * Receives the progress of a server request and of supercall commands.
 */
public interface ISupportProgress {
	void onStartProgress(MppServerBase ps);
	void onFinishedProgress(MppServerBase ps, int completionCode);
	void onAccountError(MppServerBase ps);
	void onCommandCompleted(ISupportSupercall sc);
	void onCommandError(ISupportSupercall sc);
}
