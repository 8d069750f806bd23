package com.midevan.community.model;

/**
 * The outcome of one call to the community server: whether it succeeded, whether the server could
 * not be reached at all (isHttpError), the error message to show the user, and the object parsed
 * from the answer.
 */
public class ApiResponse {

	private boolean statusSuccess;
	private boolean httpError;
	private String errorMessage;
	private Object obj;

	public ApiResponse(boolean aStatusSuccess, boolean aHttpError, String aErrorMessage, Object aObj) {
		statusSuccess = aStatusSuccess;
		httpError = aHttpError;
		errorMessage = aErrorMessage;
		obj = aObj;
	}

	/**
	 * A call that failed before or while building its request; the exception's message is shown.
	 */
	public ApiResponse(Exception aException) {
		this(false, false, aException.getMessage(), null);
	}

	public boolean isStatusSuccess() {
		return statusSuccess;
	}

	public boolean isHttpError() {
		return httpError;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Object getObj() {
		return obj;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " success:" + statusSuccess + " error:" + errorMessage;
	}
}
