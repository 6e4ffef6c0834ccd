/*
 * Base player: each subclass keeps its own data and opens its screen from play using the stored
 * context.
 */
package com.dradador.module.play.excutor.excutorImpl;

import android.content.Context;

/**
 * 播放器的基类：ExcutorFactory按文件类型创建子类，play()打开对应的播放界面。
 */
public abstract class AbsPlayExcutor {
    protected Context context;

    public AbsPlayExcutor(Context context) {
        this.context = context;
    }

    public abstract void play();
}
