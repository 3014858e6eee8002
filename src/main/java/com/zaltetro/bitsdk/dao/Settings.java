package com.zaltetro.bitsdk.dao;

/**
 * Configuration parameter of the framework as a key, value and type.
 */
public class Settings {

    /**
     * No getters or setters; values are set only through the three-argument constructor.
     */
    private String key;
    private String value;
    private String type;


    public Settings(){

    }

    public Settings(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }
}
