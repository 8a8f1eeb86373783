package com.quadania.mobileappsdk.sharesdk;

import java.util.HashMap;

/** What to share, by name ("title", "text", "imagePath", "url"...), handed to the share plugin. */
public class GAShareParams extends HashMap<String, Object> {
}
