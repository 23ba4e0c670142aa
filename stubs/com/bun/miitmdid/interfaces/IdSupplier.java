// Stand-in for the MSA OAID SDK's id supplier interface, written from OaidUtil's calls only.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
