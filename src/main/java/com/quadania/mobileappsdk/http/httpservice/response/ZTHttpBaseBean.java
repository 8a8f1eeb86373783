package com.quadania.mobileappsdk.http.httpservice.response;

/** An answer: its body, and the "code" it carries (0 when it has none). */
public class ZTHttpBaseBean {
    public String rawResponse;
    public int errorCode;
}
