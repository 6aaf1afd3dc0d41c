/*
 * Runs submitted tasks on a one-thread pool. submit adds the task to a list under the object lock
 * and posts a message to a Handler on its own looper thread. Each message removes one task, newest
 * first by default, hands it to the pool, then blocks that looper thread on a permit until
 * releaseSlot returns one. shutdown discards the shared instance, and the next getInstance
 * rebuilds it.
 */
package com.dranefen.readcardbt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class TaskDispatcher {
    private static TaskDispatcher instance;
    private ExecutorService executor;
    /**
     * One worker thread and one initial permit: the first message passes its acquire at once, so
     * the second task is handed off before the looper blocks.
     */
    private static int threadCount = 1;
    private LinkedList<Runnable> taskQueue;
    private Type queueType = Type.LIFO;

    private volatile Semaphore threadSemaphore;
    private Thread dispatchThread;
    /**
     * Assigned on dispatchThread after Looper.prepare, so it stays null until that thread has run;
     * enqueue waits on handlerReady for it.
     */
    private Handler handler;
    //信号量释放状态
    private volatile Semaphore handlerReady = new Semaphore(0);

    private TaskDispatcher(int threadCount, Type queueType) {
        initPool(threadCount, queueType);
    }

    public static TaskDispatcher getInstance() {
        if (instance == null) {
            synchronized (TaskDispatcher.class) {
                if (instance == null) {
                    instance = new TaskDispatcher(threadCount, Type.LIFO);
                }
            }
        }
        return instance;
    }

    private void initPool(int threadCount, Type type) {
        executor = Executors.newFixedThreadPool(threadCount);
        threadSemaphore = new Semaphore(threadCount);
        taskQueue = new LinkedList<>();
        queueType = type == null ? Type.LIFO : type;
        dispatchThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The task is handed off before the acquire, so the acquire holds back the
                        // next message, not this one; while it blocks, later messages wait in the
                        // looper's queue.
                        executor.execute(takeTask());
                        //信号量走完，直到等到信号量再执行handle
                        try {
                            threadSemaphore.acquire();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Released once, after handler is set; an enqueue that found handler null wakes
                // here.
                handlerReady.release();
                Looper.loop();
            }
        };
        dispatchThread.start();
    }

    private synchronized void enqueue(Runnable runnable) {
        Logger.log("readCard：添加一个任务"+taskQueue.size());
        //等待handler可用，handler已经使用Release释放一个信号量
        try {
            if (handler==null) {
                handlerReady.acquire();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //加入列表中等待
        taskQueue.add(runnable);
        // Each added task is matched by one message, and each handled message takes one task.
        handler.sendEmptyMessage(272);
    }

    private synchronized Runnable takeTask() {
        Logger.log("readCard：取出一个任务"+taskQueue.size());
        Runnable task = null;
        // LIFO takes the newest task: with [a, b] queued, b runs first.
        if (queueType == Type.LIFO) {
            task = taskQueue.removeLast();
        } else if (queueType == Type.FIFO) {
            task = taskQueue.removeFirst();
        }
        return task;
    }

    /**
     * Clearing instance makes the next getInstance build a new dispatcher with a fresh thread and
     * a fresh semaphore. Queued tasks and pending messages are dropped and the old thread's looper
     * quits. Interrupting the thread ends a blocked permit wait, whose exception is caught.
     */
    public void shutdown() {
        instance = null;
        if (taskQueue != null) {
            Logger.log("readCard：任务数量："+taskQueue.size());
            taskQueue.clear();
        }
        taskQueue=null;
        if (executor != null) {
            executor.shutdown();
        }
        executor = null;
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }
        handler=null;
        if (dispatchThread != null) {
            dispatchThread.interrupt();
        }
        dispatchThread = null;
    }

    public void submit(Runnable runnable) {
        enqueue(runnable);
    }

    /**
     * ReaderManager calls this after each reply or link change, letting a looper blocked in
     * handleMessage hand off the next task.
     */
    public void releaseSlot() {
        threadSemaphore.release();
    }


    public enum Type {
        FIFO, LIFO
    }

}
