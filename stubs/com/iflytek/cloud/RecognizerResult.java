/* Stand-in for iFlytek speech recognition (com.iflytek.cloud): one result, as dictation JSON. */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
