package com.evlenor.platform.ui;

import android.content.Context;

import com.evlenor.platform.service.advert.AdvertSdkObserver;
import com.evlenor.platform.service.advert.impl.QXAdvertApi;

/**
 * 游戏中心页。打开时上报 ON_GAMECENTER_ONCLICK（jump_gamecenter）事件。
 */
public class GameCenterView extends BaseAccountView {

    public GameCenterView(Context context) {
        super(context);
        QXAdvertApi.getInstance().reportAdvertEvent(context, AdvertSdkObserver.AdvertStatusEnum.ON_GAMECENTER_ONCLICK);
    }
}
