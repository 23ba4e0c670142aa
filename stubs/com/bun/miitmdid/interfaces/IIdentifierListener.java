// Stand-in for the MSA OAID SDK's result listener, written from OaidUtil's calls only.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier idSupplier);
}
