/*
 * Holds a car model as a numeric ID and a display name, with a getter and setter for each. It is
 * Serializable, so it can go into an object stream or an Intent extra.
 */
package com.lannoro.vis.applications.eagvismarket.model;

import java.io.Serializable;

/**
 * 车型：编号与名称
 */
public class CarModel implements Serializable {
    private int carModeId;
    private String carModeName;

    public int getCarModeId() {
        return carModeId;
    }

    public void setCarModeId(int carModeId) {
        this.carModeId = carModeId;
    }

    public String getCarModeName() {
        return carModeName;
    }

    public void setCarModeName(String carModeName) {
        this.carModeName = carModeName;
    }
}
