/*
 * Extends Vehicle with a single field that tags it with the VehicleChooseDialog.VehicleType it
 * belongs to.
 */
package net.quanotec.app.yodoosaas.entity;

import net.quanotec.app.yodoosaas.view.VehicleChooseDialog;

public class CityVehicle extends Vehicle {

    private VehicleChooseDialog.VehicleType type;

    public VehicleChooseDialog.VehicleType getType() {
        return type;
    }

    public void setType(VehicleChooseDialog.VehicleType type) {
        this.type = type;
    }
}
