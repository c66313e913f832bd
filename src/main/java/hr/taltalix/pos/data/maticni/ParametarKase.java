/*
 * Carries one cash-register parameter as three strings, each bound to an XML attribute and to a
 * VARCHAR StoredFPCall parameter. The accessors only move values in and out of the fields, except
 * that the key setter takes the enum and stores its name.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.pos.data.ParametarKaseKeyType;

import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Parametar kase u izvozu maticnih podataka. Tip i kljuc putuju kao nazivi konstanti
 * ParametarKaseType i ParametarKaseKeyType, kako ih uvoz cita s valueOf.
 */
@XmlRootElement(name = "ParametarKase")
@XmlAccessorType(XmlAccessType.FIELD)
public class ParametarKase {

    /**
     * Tip is set as a plain String, so nothing here checks that it names a constant; a wrong name
     * fails only where valueOf reads it.
     */
    @StoredFPCall(parametarName = "PK_TIP", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Tip")
    private String tip;

    @StoredFPCall(parametarName = "PK_KEY", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Key")
    private String key;

    @StoredFPCall(parametarName = "PK_VALUE", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Value")
    private String value;

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getKey() {
        return key;
    }

    /**
     * The key is stored as the constant's name() string, and null clears it. The setter therefore
     * takes ParametarKaseKeyType while getKey returns String.
     */
    public void setKey(ParametarKaseKeyType key) {
        this.key = null == key ? null : key.name();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
