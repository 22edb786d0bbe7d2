/*
 * Plain holder for a product's name, id and unit strings; each field stays null until its setter
 * is called, and each getter returns the stored value unchanged.
 */
package com.velvovel.pep.ceres;

public class Products{
    private String prodName;
    private String prodId;
    private String prodUnit;

    public void setName(String _name) {
        this.prodName = _name;
    }

    public void setId(String _id) {
        this.prodId = _id;
    }

    public void setUnit(String _unit) {
        this.prodUnit = _unit;
    }

    public String getName() {
        return prodName;
    }

    public String getId() {
        return prodId;
    }

    public String getUnit() {
        return prodUnit;
    }
}
