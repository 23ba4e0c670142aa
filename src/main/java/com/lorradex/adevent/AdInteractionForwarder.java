/*
 * Adapts a TTNativeAd.AdInteractionListener to a Function over a SparseArray. Each apply call
 * converts the array through AdEventBridge into a ValueSet, reads an event id and invokes the
 * matching listener callback with a View, an AdEventData built from the converted payload, or
 * both; the result is always null.
 */
package com.lorradex.adevent;

import android.util.SparseArray;
import android.view.View;

import com.lorradex.adapter.AdEventData;
import com.lorradex.adapter.AdValueConverter;
import com.lorradex.annotation.RuntimeVersion;
import com.lorradex.bridge.AdEventBridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.function.Function;

@RuntimeVersion(version = {0, 1, 801, 20})
public class AdInteractionForwarder implements Function<SparseArray<Object>, Object> {
    public final TTNativeAd.AdInteractionListener listener;
    public final ValueSet values;

    public AdInteractionForwarder(TTNativeAd.AdInteractionListener adInteractionListener) {
        this.listener = adInteractionListener;
        this.values = AdEventBridge.defaultValueSet;
    }

    @Override
    public Object apply(SparseArray<Object> crossRefs) {
        // With no listener, the event is dropped before the array is converted.
        if (listener == null) return null;
        ValueSet valueSet = AdEventBridge.from(crossRefs).toValueSet();
        // -99999987 is the key holding the event type id
        switch (valueSet.intValue(-99999987)) {
            case 141101:
                // For 141101 and 141102, slot 0 holds the View and slot 1 holds the payload that
                // is wrapped into AdEventData.
                listener.onAdClicked(
                    valueSet.objectValue(0, View.class),
                    new AdEventData(AdValueConverter.convert(valueSet.objectValue(1, Object.class)))
                );
                break;
            case 141102:
                listener.onAdCreativeClick(
                    valueSet.objectValue(0, View.class),
                    new AdEventData(AdValueConverter.convert(valueSet.objectValue(1, Object.class)))
                );
                break;
            case 141103:
                // For 141103 there is no View, so the payload sits in slot 0.
                listener.onAdShow(new AdEventData(AdValueConverter.convert(valueSet.objectValue(0, Object.class))));
                break;
            // Unrecognised ids are ignored silently.
            default:
                break;
        }
        return null;
    }
}
