/*
 * Runs StoreClientTask objects one at a time in the order they were queued. invoke queues a task
 * under an int id and starts the head of the queue if nothing is running. The running task reports
 * its end through onNotifySniffed, which frees the working slot and starts the next queued task.
 * Cancelling by id, or cancelling everything, asks the running task to cancel and drops the
 * matching waiting items.
 */
package com.draratro.snei.vu.storeclient.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoreClientTaskInvoker implements StoreClientTask.ISniffer {

    /**
     * The single executing item; null means idle, so next() may start the queue head.
     */
    private Item mWorkingTask = null;
    private final List<Item> mTaskQueue = new ArrayList<StoreClientTaskInvoker.Item>();

    public void invoke(StoreClientTask<?> task, int id, boolean isRemovedSameIdWaitingTask) {
        add(new Item(id, task), isRemovedSameIdWaitingTask);
        next();
    }

    public void cancel(int id, boolean isIgnoredNotify) {
        if (mWorkingTask != null && mWorkingTask.id == id) {
            mWorkingTask.task.cancel(isIgnoredNotify);
            // Do nothing yet. It's onNotifySniffed() that really set this.mWorkingTask to null and
            // invoke next().
        }
        Iterator<Item> iter = mTaskQueue.iterator();
        while (iter.hasNext()) {
            Item item = iter.next();
            if (item.id == id) {
                iter.remove();
                // Waiting tasks were never started, so they get reportCancel instead of cancel.
                item.task.reportCancel(isIgnoredNotify);
            }
        }
    }

    public void cancel(boolean isIgnoredNotify) {
        if (mWorkingTask != null) {
            mWorkingTask.task.cancel(isIgnoredNotify);
            // Do nothing yet. See the comment on cancel(int, boolean).
        }
        for (Item item : mTaskQueue) {
            item.task.reportCancel(isIgnoredNotify);
        }
        mTaskQueue.clear();
    }

    public boolean exists(int id) {
        if (mWorkingTask != null && mWorkingTask.id == id) {
            return true;
        }
        Iterator<Item> iter = mTaskQueue.iterator();
        while (iter.hasNext()) {
            Item item = iter.next();
            if (item.id == id) {
                return true;
            }
        }
        return false;
    }

    protected void add(Item item, boolean isRemovedSameIdWaitingTask) {
        if (isRemovedSameIdWaitingTask) {
            // Older waiting items with the same id are dropped without any cancel report; the
            // running task is not affected.
            remove(item.id);
        }
        mTaskQueue.add(item);
    }

    private void remove(int id) {
        Iterator<Item> iter = mTaskQueue.iterator();
        while (iter.hasNext()) {
            Item item = iter.next();
            if (item.id == id) {
                iter.remove();
            }
        }
    }

    private void next() {
        if (mWorkingTask == null && mTaskQueue.size() > 0) {
            mWorkingTask = mTaskQueue.remove(0);
            // The sniffer is set before execute so that the task's finish notification comes back
            // here and advances the queue.
            mWorkingTask.task.setSniffer(this);
            mWorkingTask.task.execute();
        }
    }

    @Override
    public void onNotifySniffed(StoreClientTask<?> task) {
        // Notifications from any task other than the current working one are ignored, so a stale
        // task cannot start the next one twice.
        if (mWorkingTask != null && mWorkingTask.task == task) {
            mWorkingTask.task.setSniffer(null);
            mWorkingTask = null;
            next();
        }
    }

    private static class Item {
        public final int id;
        public final StoreClientTask<?> task;

        public Item(int id, StoreClientTask<?> task) {
            this.id = id;
            this.task = task;
        }
    }
}
