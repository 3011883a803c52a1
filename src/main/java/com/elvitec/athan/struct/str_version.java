package com.elvitec.athan.struct;

/**
 * The update list, read with Gson.
 */
public class str_version {

    private str_app[] elvitec;

    public str_app[] getElvitec() {
        return elvitec;
    }
}
