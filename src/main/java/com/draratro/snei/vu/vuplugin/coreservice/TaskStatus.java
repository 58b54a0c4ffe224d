/*
 * Lets a task be paused, resumed or cancelled from one thread while another checks it: pause takes
 * the shared semaphore's single permit, so acquire in awaitWhilePausing waits until resume or
 * cancel returns one.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import com.draratro.snei.vu.vuplugin.Logger;

import java.util.concurrent.Semaphore;

/**
 * タスクの状態を管理するクラス
 */
public class TaskStatus {

    private volatile boolean mIsCancelled;
    private volatile boolean mIsAutoPause;
    private Semaphore mSemaphore = new Semaphore(1);

    /**
     * タスクをキャンセルする
     */
    public void cancel() {
        mIsCancelled = true;
        // Adds a permit so a worker blocked in awaitWhilePausing wakes up and can then see the
        // cancel flag.
        mSemaphore.release();
    }

    /**
     * タスクがキャンセルされているかを取得する
     * @return trueの場合キャンセル中, falseの場合キャンセルなし
     */
    public boolean isCancelled() {
        return mIsCancelled;
    }

    /**
     * タスクを自動で一時停止する
     */
    public void pause() {
        // A repeated pause is skipped so it cannot block on the permit already taken.
        if (!mIsAutoPause) {
            mIsAutoPause = true;
            try {
                mSemaphore.acquire();
            } catch (InterruptedException exception) {
                Logger.e("InterruptedException occure while pause");
            }
        }
    }

    /**
     * 自動で一時停止されたタスクを再開する
     */
    public void resume() {
        // Runs before the flag is cleared, because release only returns the permit while the flag
        // is still true.
        release();
        mIsAutoPause = false;
    }

    /**
     * タスクが自動で一時停止されているかを取得する
     * @return trueの場合一時停止中, falseの場合一時停止なし
     */
    public boolean isPaused() {
        return mIsAutoPause;
    }

    /**
     * タスクの一時停止が解除されるまで待つ
     */
    public void awaitWhilePausing() {
        try {
            mSemaphore.acquire();
            mSemaphore.release();
        } catch (InterruptedException exception) {
            Logger.e("InterruptedException occure while await");
        }
    }

    /**
     * 一時停止しているタスクがあるなら再開する
     */
    private void release() {
        if (mIsAutoPause) {
            mSemaphore.release();
        }
    }
}
