package com.quadania.mobileappsdk.http;

import java.util.LinkedHashMap;

/** A request's form fields. */
public class RequestParams extends LinkedHashMap<String, String> {
}
