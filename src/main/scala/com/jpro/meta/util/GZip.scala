/*
 * Gzips a byte array in memory; close() before toByteArray writes the trailer into the buffer.
 */
package com.jpro.meta.util

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

class GZip {
  def zip(bytes: Array[Byte]): Array[Byte] = {
    val out = new ByteArrayOutputStream
    val gzip = new GZIPOutputStream(out)
    gzip.write(bytes)
    gzip.close()
    out.toByteArray
  }
}
