/*
 * Sums elapsed milliseconds across start/stop intervals; last holds the start of the running
 * interval, or 0 when idle.
 */
package gov.priretec.gsd.fiqas.util.time;

/**
 * Accumulates elapsed wall-clock time over start/stop intervals.
 */
public class Stopwatch {

  private long sum = 0;
  private long last = 0;

  public Stopwatch() {
  }

  public void clear() {
    sum = 0;
    last = 0;
  }

  public void start() {
    // Closes any running interval first, so restarting keeps its time.
    stop();
    last = System.currentTimeMillis();
  }

  public void stop() {
    long current = System.currentTimeMillis();
    if (last != 0) {
      sum += (current - last);
      last = 0;
    }
  }

  public long milliseconds() {
    return sum;
  }

}
