/*
 * Reads JVM and operating-system figures from the platform management beans anew on each call,
 * with no caching, for the controller's status page, and writes heap dumps. fxCPU finds the JavaFX
 * thread by its name among all live threads.
 */
package com.jpro.meta.gc

import java.io.File
import java.lang.management.ManagementFactory

object GCInfo {

  private def heap = ManagementFactory.getMemoryMXBean.getHeapMemoryUsage
  private def nonHeap = ManagementFactory.getMemoryMXBean.getNonHeapMemoryUsage
  private def system = ManagementFactory.getOperatingSystemMXBean.asInstanceOf[com.sun.management.OperatingSystemMXBean]
  private def serverDir = new File(".").getAbsoluteFile

  def maxMemory = heap.getMax
  def usedMemoryPercent = heap.getUsed.toDouble / heap.getMax
  def usedNonHeapMemory = nonHeap.getUsed
  def committedNonHeapMemory = nonHeap.getCommitted

  /** The share of one CPU that the JavaFX Application Thread has used since the server started. */
  def fxCPU: Double = {
    val threads = ManagementFactory.getThreadMXBean
    // getThreadInfo returns null for a thread that ended after getAllThreadIds, hence the null
    // test.
    val fxThread = threads.getThreadInfo(threads.getAllThreadIds).find(info => info != null && info.getThreadName == "JavaFX Application Thread")
    val cpuNanos = fxThread.map(info => threads.getThreadCpuTime(info.getThreadId)).getOrElse(0L)
    // Without that thread the result is 0; otherwise it is CPU nanoseconds over uptime
    // milliseconds times 1e6, e.g. 3e9 ns after 10000 ms gives 0.3.
    cpuNanos / (ManagementFactory.getRuntimeMXBean.getUptime * 1e6)
  }

  def freeSystemMemory = system.getFreePhysicalMemorySize
  def totalSystemMemory = system.getTotalPhysicalMemorySize
  def freeDiskSpace = serverDir.getUsableSpace
  def totalDiskSpace = serverDir.getTotalSpace

  /** Writes an HPROF heap dump to fileName, replacing one that is still there. */
  def dumpHeap(fileName: String): Unit = {
    val file = new File(fileName)
    file.getParentFile.mkdirs()
    // dumpHeap will not write over an existing file, so the old dump goes first; true limits the
    // dump to live objects.
    file.delete()
    ManagementFactory.getPlatformMXBean(classOf[com.sun.management.HotSpotDiagnosticMXBean]).dumpHeap(fileName, true)
  }
}
