package com.quadania.mobileappsdk.datasdk.internal;

import java.util.HashMap;

/** The collected values of one kind of data, by name. */
public class GADCHashMap extends HashMap<String, Object> {
}
