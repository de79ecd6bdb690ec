package com.dratevan.aphs.voc.diagnostic;

import com.dratevan.network.communication.Response;

/**
 * Receives the outcome of one CheckNetworkConnection run.
 */
public interface IDiagnostic {

	void setDiagnosticStatus(Response response);
}
