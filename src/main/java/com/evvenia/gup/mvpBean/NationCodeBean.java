/*
 * Holds one area code and its display name. Both are null until their setters run.
 */
package com.evvenia.gup.mvpBean;

/**
 * One area code of the area-code list.
 */
public class NationCodeBean {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
