package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import c2.b3_2;

/** Stand-in for the video player library's view. It shows no video; it keeps its player. */
public class PlayerView extends FrameLayout {
    private b3_2 player;

    public PlayerView(Context context) {
        super(context);
    }

    public void setPlayer(b3_2 player) {
        this.player = player;
    }

    public b3_2 getPlayer() {
        return player;
    }

    /** No controls are drawn here. */
    public void setUseController(boolean useController) {
    }

    /** The shutter covers the view before video shows. */
    public void setShutterBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
