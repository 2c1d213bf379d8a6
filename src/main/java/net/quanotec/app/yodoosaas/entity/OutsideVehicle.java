/*
 * Extends Vehicle with a travel type of VehicleChooseDialog3's nested TravelType2 type, stored and
 * returned unchanged.
 */
package net.quanotec.app.yodoosaas.entity;

import net.quanotec.app.yodoosaas.view.VehicleChooseDialog3;

public class OutsideVehicle extends Vehicle {

    private VehicleChooseDialog3.TravelType2 type;

    public VehicleChooseDialog3.TravelType2 getType() {
        return type;
    }

    public void setType(VehicleChooseDialog3.TravelType2 type) {
        this.type = type;
    }
}
