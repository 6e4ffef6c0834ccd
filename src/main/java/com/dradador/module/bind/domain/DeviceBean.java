/*
 * One bound device as parsed from MobileBoundList; check drives DeviceAdapter's checkbox.
 */
package com.dradador.module.bind.domain;

public class DeviceBean {
    public String ID;
    public String EquipmentName;
    public String EquipmentNo;
    public String DealDate;

    public boolean check;
}
