/*
 * Carries one address id, set once when the object is constructed.
 */
package com.zallevan.zendevo.model;

public class ChangeAddress   {

    public String id ="";

    public ChangeAddress(String id){
        this.id = id;
    }
}
