// Stand-in for the NG ad SDK's ad loader, written from JiuyouAdObserver's calls only.
// A reward video always loads: onRewardVideoAdLoad, then onRewardVideoCached, on the main looper.
package cn.sirius.nga.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.config.AdPlacement;

public class NGAdBase {
    private final Context context;

    public NGAdBase(Context context) {
        this.context = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(NGRewardVideoAd ad);

        void onRewardVideoCached(NGRewardVideoAd ad);
    }

    public void loadRewardVideoAd(final AdPlacement placement, final RewardVideoAdListener listener) {
        final NGRewardVideoAd ad = new NGRewardVideoAd(placement);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached(ad);
            }
        });
    }
}
