/*
 * Queues image download tasks and runs at most one at a time. postTask stamps a task, registers
 * this manager as its listener, appends it and calls runNext. runNext starts the head of the queue
 * only when no task is running. When the running task reports that it finished or was cancelled,
 * the slot is freed and the next waiting task starts.
 */
package com.fendaria.business;

import java.util.LinkedList;

/**
 * 图片下载任务队列: posted tasks run one at a time, in the order they came.
 */
public class PicDownTaskManager implements FinishedListner {
    private static PicDownTaskManager inst;
    private LinkedList<LoadImageTsk> waiting = new LinkedList<LoadImageTsk>();
    private LoadImageTsk running;

    public static PicDownTaskManager getInst() {
        if (inst == null) {
            inst = new PicDownTaskManager();
        }
        return inst;
    }

    public void postTask(LoadImageTsk task) {
        task.timestmp = System.currentTimeMillis();
        task.setFinishedListner(this);
        waiting.add(task);
        runNext();
    }

    private void runNext() {
        if (running == null && !waiting.isEmpty()) {
            running = waiting.removeFirst();
            running.iExcute();
        }
    }

    @Override
    public void onCancle(LoadImageTsk task) {
        onFinished(task);
    }

    @Override
    public void onFinished(LoadImageTsk task) {
        if (running == task) {
            running = null;
        }
        runNext();
    }
}
