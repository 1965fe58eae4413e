// Stand-in for PhoneAreaCode's com.yiang.phoneareacode.AreaCodeModel: one chosen area (name, dialling code).
package com.yiang.phoneareacode;

import java.io.Serializable;

public class AreaCodeModel implements Serializable {
    public final String name;
    /** The dialling code without "+", e.g. "852". */
    public final String tel;

    public AreaCodeModel(String name, String tel) {
        this.name = name;
        this.tel = tel;
    }
}
