package com.elvitec.athan.struct;

/**
 * One part of a multipart POST: type 0 is a text field (value is a String), type 1 a file (value
 * is its bytes, sent with the content type).
 */
public class str_http_params {

    private int type;
    private String name;
    private Object value;
    private String contentType;

    public str_http_params(int type, String name, Object value, String contentType) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.contentType = contentType;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String getContentType() {
        return contentType;
    }
}
