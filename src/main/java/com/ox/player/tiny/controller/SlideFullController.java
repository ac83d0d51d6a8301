/*
 * A video controller that supplies layout id 0 and adds nothing else to BaseVideoController.
 */
package com.ox.player.tiny.controller;

import android.content.Context;

import xyz.doikki.videoplayer.controller.BaseVideoController;

public class SlideFullController extends BaseVideoController {
    public SlideFullController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
