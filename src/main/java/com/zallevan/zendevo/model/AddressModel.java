package com.zallevan.zendevo.model;

import org.json.JSONObject;

/**
 * One of the user's saved addresses as Address/lists gives it: the same address as
 * ShipAddressModel, under the name the address screens use.
 */
public class AddressModel extends ShipAddressModel {

    public AddressModel(JSONObject o) {
        super(o);
    }
}
