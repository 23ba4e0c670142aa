// Stand-in for the NG ad SDK's reward video, written from JiuyouAdObserver's calls only.
// Showing it plays through on the main looper: shown, video complete, reward arrived, closed.
package cn.sirius.nga.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.config.AdPlacement;

public class NGRewardVideoAd {
    private final AdPlacement placement;
    private RewardAdInteractionListener listener;
    private MediationManager mediationManager = new MediationManager();

    NGRewardVideoAd(AdPlacement placement) {
        this.placement = placement;
    }

    public interface RewardAdInteractionListener {
        void onSkippedVideo();

        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    /** Releases the ad: after destroy no more callbacks are delivered. */
    public class MediationManager {
        public void destroy() {
            listener = null;
            mediationManager = null;
        }
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public MediationManager getMediationManager() {
        return mediationManager;
    }

    /**
     * In this stub the activity is ignored, and one posted task fires show, video complete, a
     * valid reward of type 0 and close at once with no user input. The real SDK shows the video in
     * that activity and calls back as it plays.
     */
    public void showRewardVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                }
                if (listener != null) {
                    listener.onVideoComplete();
                }
                if (listener != null) {
                    listener.onRewardArrived(true, 0, new Bundle());
                }
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
    }
}
