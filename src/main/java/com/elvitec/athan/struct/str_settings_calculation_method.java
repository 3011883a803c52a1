package com.elvitec.athan.struct;

public class str_settings_calculation_method {

    public static final int ID_CALCULATION_METHOD_AUTO = -1;

    private id_type type;
    private id_settings id;
    private str_calculation_method method;

    /**
     * Leaves method null, so getMethod returns null for rows built this way.
     */
    public str_settings_calculation_method(id_type type, id_settings id) {
        this.type = type;
        this.id = id;
    }

    /**
     * Row for a single method. type is always TYPE_ITEM and id always ID_ITEM.
     */
    public str_settings_calculation_method(str_calculation_method method) {
        this.type = id_type.TYPE_ITEM;
        this.id = id_settings.ID_ITEM;
        this.method = method;
    }

    public id_settings getId() {
        return id;
    }

    public str_calculation_method getMethod() {
        return method;
    }

    public id_type getType() {
        return type;
    }

    public enum id_settings {
        ID_AUTOMATIC,
        ID_METHOD,
        ID_ITEM
    }

    public enum id_type {
        TYPE_HEADER,
        TYPE_ITEM
    }
}
