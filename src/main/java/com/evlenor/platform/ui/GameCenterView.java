/*
 * Adds nothing but a constructor, so the game center page is exactly a BaseAccountView.
 */
package com.evlenor.platform.ui;

import android.content.Context;

/**
 * 游戏中心页。
 */
public class GameCenterView extends BaseAccountView {

    public GameCenterView(Context context) {
        super(context);
    }
}
