// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/** Tasks counted in ticks of the main thread; asynchronous ones run on a thread pool. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "async-task");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger running = new AtomicInteger();
    private long currentTick;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    public BukkitTask runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    public BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    public BukkitTask runTaskLaterAsynchronously(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    private synchronized BukkitTask schedule(JavaPlugin plugin, Runnable runnable, boolean async, long delay, long period) {
        BukkitTask task = new BukkitTask(plugin, runnable, async, currentTick + Math.max(delay, async ? 0 : 1), period);
        if (async && delay <= 0 && period <= 0) {
            submit(task);
        } else {
            tasks.add(task);
        }
        return task;
    }

    /** One tick of the main thread: runs or hands off every task that is due. */
    public void tick() {
        long now;
        synchronized (this) {
            now = ++currentTick;
        }
        for (BukkitTask task : tasks) {
            if (task.isCancelled()) {
                tasks.remove(task);
                continue;
            }
            if (task.nextTick > now) continue;
            // A period of zero or less runs once and drops the task here; Bukkit's scheduler
            // treats a period of 0 as 1 and repeats every tick.
            if (task.period > 0) {
                task.nextTick = now + task.period;
            } else {
                tasks.remove(task);
            }
            if (task.async) submit(task); else run(task);
        }
    }

    private void submit(BukkitTask task) {
        running.incrementAndGet();
        pool.execute(() -> {
            try {
                run(task);
            } finally {
                running.decrementAndGet();
            }
        });
    }

    private void run(BukkitTask task) {
        try {
            if (!task.isCancelled()) task.runnable.run();
        } catch (RuntimeException e) {
            task.plugin.getLogger().log(Level.WARNING, "Task threw an exception", e);
        }
    }

    /** Waits until no asynchronous task is running. */
    public void awaitAsync() {
        for (int i = 0; i < 10000 && running.get() > 0; i++) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Drops the timers and waits for the queued asynchronous tasks. */
    public void shutdown() {
        tasks.clear();
        pool.shutdown();
        try {
            pool.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
