/* Stand-in for iFlytek speech recognition (com.iflytek.cloud): told the recognizer's init code. */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
