package com.elvitec.athan.struct;

/**
 * Status code and body of one HTTP request.
 */
public class str_http_response {

    private int code;
    private String data;

    public str_http_response(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
