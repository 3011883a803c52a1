/*
 * Holds a parsed list of promo entries; the getter returns a fresh empty list when the list is
 * absent.
 */
package com.elvitec.athan.struct;

import java.util.ArrayList;
import java.util.List;

public class str_api_app_promo {

    private List<str_app_promo> elvitec;

    public List<str_app_promo> getElvitec() {
        if (elvitec == null) return new ArrayList<>();
        return elvitec;
    }
}
