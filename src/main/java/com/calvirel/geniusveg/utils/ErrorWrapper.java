package com.calvirel.geniusveg.utils;

/**
 * Collects the error messages of one request. The message is "" while there is none.
 */
public class ErrorWrapper {
	private String localizedErrorMessage = "";

	public void append(String message) {
		if (message == null || message.length() == 0) return;
		localizedErrorMessage = hasError() ? localizedErrorMessage + "\n" + message : message;
	}

	public String getLocalizedErrorMessage() {
		return localizedErrorMessage;
	}

	public void setLocalizedErrorMessage(String message) {
		localizedErrorMessage = (message != null) ? message : "";
	}

	public boolean hasError() {
		return localizedErrorMessage.length() > 0;
	}
}
