// Stand-in for the SimpleFX library, which no registry serves: the time values, the JavaFX-thread calls and the
// frame counter that the controller uses, no more.
package simplefx

import java.util.concurrent.{ExecutionException, FutureTask}
import javafx.application.Platform

object core {
  class Time(val nanos: Double) {
    def -(other: Time) = new Time(nanos - other.nanos)
    def /(unit: Time): Double = nanos / unit.nanos
    def toDateString: String =
      java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        .format(java.time.Instant.ofEpochMilli((nanos / 1e6).toLong).atZone(java.time.ZoneId.systemDefault()))
    def toTimeString: String = {
      val s = (nanos / 1e9).toLong
      f"${s / 3600}h ${s / 60 % 60}%02dm ${s % 60}%02ds"
    }
  }

  implicit class TimeUnits(n: Double) {
    def s = new Time(n * 1e9)
    def m = new Time(n * 60e9)
  }
  val nanosecond = new Time(1)

  def systemTime(): Time = new Time(System.currentTimeMillis() * 1e6)
  def time: Time = systemTime()

  def inFX[T](f: => T): T =
    if (Platform.isFxApplicationThread) f
    else {
      val task = new FutureTask[T](() => f)
      Platform.runLater(task)
      try task.get() catch { case e: ExecutionException => throw e.getCause }
    }

  def runLater(f: => Unit): Unit = Platform.runLater(() => f)

  private lazy val timer = new java.util.Timer("simplefx.core.in", true)
  class In(t: Time) {
    def -->(f: => Unit): Unit = timer.schedule(new java.util.TimerTask { def run() = runLater(f) }, (t.nanos / 1e6).toLong)
  }
  def in(t: Time) = new In(t)

  def sleep(t: Time): Unit = Thread.sleep((t.nanos / 1e6).toLong)

  trait Random[T] { def next(r: java.util.Random): T }
  implicit val randomLong: Random[Long] = _.nextLong()
  private val rng = new java.util.Random
  def random[T](implicit random: Random[T]): T = random.next(rng)
}

object experimental {
  // The times of the frames of the last second, kept on the JavaFX thread. Its pulse runs from the first use on.
  private val frames = scala.collection.mutable.Queue[Long]()
  core.runLater(new javafx.animation.AnimationTimer {
    def handle(now: Long): Unit = {
      frames.enqueue(now)
      while (frames.head < now - 1000000000L) frames.dequeue()
    }
  }.start())

  def framerate: Int = core.inFX(frames.size)
}
