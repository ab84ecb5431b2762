/*
 * Gates each task start behind a pause flag guarded by one lock. pause sets the flag.
 * beforeExecute runs on the worker thread before each task and waits on the condition while the
 * flag is set. resume clears the flag and wakes every waiting worker. While paused, at most two
 * tasks wait inside beforeExecute and the rest stay in the queue.
 */
package com.talmelio.android.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A pool of two workers that can be paused. While paused,
 * each worker waits before starting its next task; running tasks finish.
 */
public final class PausableThreadPoolExecutor extends ThreadPoolExecutor {
  private final ReentrantLock pauseLock = new ReentrantLock();
  private final Condition unpaused = pauseLock.newCondition();
  private boolean paused;

  /** Two workers; with an unbounded queue no more are ever started. Idle for 30 units. */
  public PausableThreadPoolExecutor(TimeUnit unit, BlockingQueue<Runnable> queue, RejectedExecutionHandler handler) {
    super(2, 2, 30, unit, queue, handler);
  }

  @Override
  protected void beforeExecute(Thread thread, Runnable task) {
    super.beforeExecute(thread, task);
    pauseLock.lock();
    try {
      while (paused) {
        unpaused.await();
      }
    } catch (InterruptedException e) {
      // An interrupt during the wait restores the thread's interrupt status, and the task then
      // starts even though the pool is still paused.
      thread.interrupt();
    } finally {
      pauseLock.unlock();
    }
  }

  public final void pause() {
    pauseLock.lock();
    try {
      paused = true;
    } finally {
      pauseLock.unlock();
    }
  }

  public final void resume() {
    pauseLock.lock();
    try {
      paused = false;
      unpaused.signalAll();
    } finally {
      pauseLock.unlock();
    }
  }
}
