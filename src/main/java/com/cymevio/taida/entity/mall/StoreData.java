package com.cymevio.taida.entity.mall;

public class StoreData {

    /**
     * Stock left for the chosen goods spec.
     */
    public int data;
}
