/*
 * Stand-in for the maker's separate country library (com.lb.country), which no registry serves:
 * the language record that app.country.CountryRepository fills from country_v2.db.
 */
package com.lb.country;

public class Language {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
