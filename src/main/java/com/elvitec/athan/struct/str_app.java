package com.elvitec.athan.struct;

/**
 * One app of the update list, read with Gson.
 */
public class str_app {

    private String package_name;
    private int version_code;
    private String version_name;

    public String getPackage_name() {
        return package_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }
}
