// Stand-in for the MSA OAID SDK's supplier object, written from OaidUtil's calls only.
// It answers as a device without OAID support does: the OAID is "".
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {

    private final String oaid;

    public IdSupplierImpl() {
        this.oaid = "";
    }

    @Override
    public String getOAID() {
        return oaid;
    }
}
