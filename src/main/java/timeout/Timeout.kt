/*
 * Tracks an optional time budget and an optional absolute deadline for blocking work. Callers
 * chain the setters, then call throwIfReached between steps to stop on a thread interrupt or an
 * elapsed deadline. The value in timeoutNanos is only stored and cleared here, never checked. The
 * shared NONE instance ignores the setters and never throws.
 */
package timeout

import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

/**
 * 超时控制，用于延迟的操作
 *
 * 当你执行一个I/O或网络操作时，一般使用超时限制.操作应该在超时之前结束。
 *
 */
open class Timeout {
  /** 超时时间（纳秒），没有设置超时则为0 */
  @JvmField
  var timeoutNanos: Long = 0

  /** 是否有一个最后期限 */
  @JvmField
  var hasDeadline = false

  /** 截止时间，以 [System.nanoTime] 为单位；仅当 [hasDeadline] 为 true 时有效。*/
  @JvmField
  var deadlineNanos = 0L

  /** 设置此作业的超时时间（毫秒），以纳秒保存。
   * 默认情况下，该作业没有超时。*/
  open fun timeout(timeout: Long): Timeout {
    val unit = TimeUnit.MILLISECONDS
    // The argument is in milliseconds and is stored as nanoseconds, so 1500 becomes 1_500_000_000.
    // Zero means no timeout, and a negative value throws before any field changes.
    require(timeout >= 0) { "timeout < 0: $timeout" }
    this.timeoutNanos = unit.toNanos(timeout)
    return this
  }

  /**
   * 返回此作业的截止时间，以[系统时间][System.nanoTime]为单位。
   * 如果没有“最后期限”，则抛出 [IllegalStateException]。
   */
  open fun deadlineNanoTime(): Long {
    // deadlineNanos can still hold an old value after clearDeadline, so the flag is checked before
    // the value is returned.
    if (!hasDeadline) throw IllegalStateException("No deadline")
    return deadlineNanos
  }

  /** 设置此作业必须完成的“最后期限”，以
   * [System.nanoTime()][System.nanoTime] 为单位。
   * 默认情况下，该作业不具有“最后期限”。
   */
  open fun deadlineNanoTime(deadlineNanoTime: Long): Timeout {
    this.hasDeadline = true
    this.deadlineNanos = deadlineNanoTime
    return this
  }

  /** 是否设置了截止日期 */
  open fun hasDeadline(): Boolean {
    return hasDeadline
  }

  /**
   * 如果当前线程被中断，则抛出[InterruptedIOException].
   *
   * 如果设置了截止日期并且已经过去了截止日期，那么也会抛出异常。
   *
   * @throws InterruptedIOException 如果已列出任一中断条件。
   */
  @Throws(InterruptedIOException::class)
  open fun throwIfReached() {
    if (Thread.currentThread().isInterrupted) {
      throw InterruptedIOException("interrupted")
    }

    // Subtracting instead of comparing keeps the test correct across System.nanoTime wraparound,
    // and a difference of exactly zero already counts as reached. The interrupt check runs first,
    // so it wins when both apply.
    if (hasDeadline && deadlineNanos - System.nanoTime() <= 0) {
      throw InterruptedIOException("deadline reached")
    }
  }

  /** 清除任何操作的超时限制 */
  open fun clearTimeout(): Timeout {
    this.timeoutNanos = 0
    return this
  }

  /** 清除任何操作的截止日期。 */
  open fun clearDeadline(): Timeout {
    this.hasDeadline = false
    return this
  }

  companion object {
    /** 不设置截止日期也不设置超时的超时对象，其方法均为空操作。 */
    @JvmField
    val NONE: Timeout = object : Timeout() {
      // The setters return this without storing anything, so the shared instance never gains a
      // deadline. Its throwIfReached also skips the interrupt check.
      override fun timeout(timeout: Long): Timeout {
        return this
      }

      override fun deadlineNanoTime(deadlineNanoTime: Long): Timeout {
        return this
      }

      @Throws(InterruptedIOException::class)
      override fun throwIfReached() {
        // 空操作
      }
    }
  }
}
