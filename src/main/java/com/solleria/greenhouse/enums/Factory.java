/*
 * Enum that maps two factory constants to fixed type-name strings, which getFactoryType returns.
 */
package com.solleria.greenhouse.enums;

public enum Factory {
    JSON_PARSER_FACTORY("JsonParser"),
    JSON_PARSER_OBJECT("LoginUserParser");

    private final String type;

    private Factory(String factoryType){
        this.type = factoryType;
    }

    public String getFactoryType() {return this.type;}
}
