/*
 * Implements the splash mediation manager by turning each call into a request to one bridge
 * function. Every method builds a SparseArray holding a method id under key -99999987 and the
 * expected return type under key -99999985, applies the function, and adapts the reply. List
 * methods treat a null reply as empty and wrap each element, single-value methods wrap the reply
 * directly, and isReady unboxes it. Only the function given at construction is kept, so calls need
 * no particular order.
 */
package com.bytedance.sdk.openadsdk.mediation.manager.v.v.v;

import android.util.SparseArray;

import com.lorradex.em.es;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdLoadInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationSplashManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

// Forwards each call to the bridge function as a SparseArray holding the method id and the expected return type.
public class i implements MediationSplashManager {

    /**
     * This is the only channel for all seven interface methods, and it is never null after
     * construction.
     */
    private final Function<SparseArray<Object>, Object> v;

    public i(Function<SparseArray<Object>, Object> invoker) {
        // A null invoker is replaced by com.lorradex.for_.gq.gq_3, so apply is never called on a
        // null reference.
        this.v = null == invoker ? com.lorradex.for_.gq.gq_3 : invoker;
    }

    @Override
    public void destroy() {
        int methodId = 270007;
        int methodKey = -99999987;
        // The capacity of 1 is only the initial size; the array grows to hold both entries.
        SparseArray<Object> params = new SparseArray<>(1);
        params.put(methodKey, methodId);
        int typeKey = -99999985;
        // Void.class tells the bridge that no value is expected, and the reply is ignored.
        params.put(typeKey, Void.class);
        v.apply(params);
    }

    @Override
    public List<MediationAdLoadInfo> getAdLoadInfo() {
        int methodId = 270002;
        int methodKey = -99999987;
        SparseArray<Object> params = new SparseArray<>(1);
        params.put(methodKey, methodId);
        int typeKey = -99999985;
        params.put(typeKey, List.class);
        final Object result = v.apply(params);
        List list;
        // A null reply becomes an empty list, so callers never get null; a non-null reply must be
        // a List or the cast throws ClassCastException.
        if (null == result) {
            list = new ArrayList(0);
        } else {
            list = (List) result;
        }
        List<MediationAdLoadInfo> infos;
        infos = new ArrayList<>();

        List transformationList = list;

        // Each raw element passes through es.v and is wrapped in m_2, one entry per element in
        // reply order, so a reply of three items yields three load infos.
        for (Object item : transformationList) {
            infos.add(new m_2(es.v(item)));
        }
        return infos;
    }

    @Override
    public MediationAdEcpmInfo getBestEcpm() {
        SparseArray<Object> params = new SparseArray<>(1);
        params.put(-99999985, Object.class);
        int methodId = 270004;
        int methodKey = -99999987;
        params.put(methodKey, methodId);
        final Object result = v.apply(params);
        // The reply is wrapped even when it is null, since no check is made here.
        return new v_2(es.v(result));
    }

    @Override
    public List<MediationAdEcpmInfo> getCacheList() {
        int methodId = 270005;
        int methodKey = -99999987;
        SparseArray<Object> params = new SparseArray<>(1);
        params.put(methodKey, methodId);
        int typeKey = -99999985;
        params.put(typeKey, List.class);
        final Object result = v.apply(params);

        List list;
        if (null == result) {
            list = new ArrayList(0);
        } else {
            list = (List) result;
        }
        List<MediationAdEcpmInfo> infos;
        infos = new ArrayList<>();

        List transformationList = list;

        // This uses the same conversion as getAdLoadInfo, but wraps each element in v_2.
        for (Object item : transformationList) {
            infos.add(new v_2(es.v(item)));
        }
        return infos;
    }

    @Override
    public List<MediationAdEcpmInfo> getMultiBiddingEcpm() {
        int methodId = 270003;
        int methodKey = -99999987;
        SparseArray<Object> params = new SparseArray<>(1);
        params.put(methodKey, methodId);
        int typeKey = -99999985;
        params.put(typeKey, List.class);
        final Object result = v.apply(params);

        List list;
        if (null == result) {
            list = new ArrayList(0);
        } else {
            list = (List) result;
        }
        List<MediationAdEcpmInfo> infos;
        infos = new ArrayList<>();

        List transformationList = list;

        for (Object item : transformationList) {
            infos.add(new v_2(es.v(item)));
        }
        return infos;

    }

    @Override
    public MediationAdEcpmInfo getShowEcpm() {
        int methodId = 270006;
        int methodKey = -99999987;
        SparseArray<Object> params = new SparseArray<>(1);
        params.put(methodKey, methodId);
        int typeKey = -99999985;
        params.put(typeKey, (Object.class));
        final Object result = v.apply(params);
        return new v_2(es.v(result));
    }

    @Override
    public boolean isReady() {
        int methodId = 270001;
        int methodKey = -99999987;
        SparseArray<Object> params = new SparseArray<>(1);
        params.put(methodKey, methodId);
        int typeKey = -99999985;
        params.put(typeKey, boolean.class);
        final Object result = v.apply(params);
        // The bridge must return a Boolean here, because a null reply fails on unboxing with
        // NullPointerException.
        return (Boolean) result;
    }
}
