// Stand-in for the Minecraft server, there so the plugin runs without one.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * The scheduler: timers run on real time, 50 ms a tick, on a thread of their own; tasks for the
 * main thread wait in a queue that the console thread empties before it reads the next line.
 */
public class StandInScheduler implements BukkitScheduler {
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final Queue<Runnable> mainThreadTasks = new ConcurrentLinkedQueue<>();
    private final List<Timer> timerTasks = new ArrayList<>();

    /**
     * A repeating task, with its period in ticks.
     */
    public record Timer(Runnable task, long period, ScheduledFuture<?> future) implements BukkitTask {
        @Override
        public void cancel() {
            future.cancel(false);
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        mainThreadTasks.add(task);
        return () -> mainThreadTasks.remove(task);
    }

    @Override
    public synchronized BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // Timers share one thread, so a slow one delays the rest, unlike Bukkit's async thread
        // pool.
        ScheduledFuture<?> future = timers.scheduleAtFixedRate(() -> {
            try {
                // An uncaught Error here ends this timer's runs.
                task.run();
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.SEVERE, "Task failed", e);
            }
        }, delay * 50, period * 50, TimeUnit.MILLISECONDS);
        Timer timer = new Timer(task, period, future);
        timerTasks.add(timer);
        return timer;
    }

    /**
     * @return the timers still scheduled
     */
    public synchronized List<Timer> getTimers() {
        return timerTasks.stream().filter(timer -> !timer.future().isCancelled()).toList();
    }

    /**
     * Runs the tasks waiting for the main thread.
     */
    public void runMainThreadTasks() {
        Runnable task;
        while ((task = mainThreadTasks.poll()) != null) {
            task.run();
        }
    }

    /**
     * Cancels every task, when the server stops.
     */
    public synchronized void shutdown() {
        timerTasks.forEach(Timer::cancel);
        timers.shutdownNow();
        mainThreadTasks.clear();
    }
}
