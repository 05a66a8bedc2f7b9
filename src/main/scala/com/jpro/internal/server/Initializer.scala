package com.jpro.internal.server

import javafx.application.Platform

object Initializer {

  // A lazy val, so that the platform starts once in a JVM, however many controllers are built.
  private lazy val started: Unit = {
    System.setProperty("glass.platform", "Monocle")
    System.setProperty("monocle.platform", "Headless")
    System.setProperty("prism.order", "sw")
    Platform.startup(() => ())
    Platform.setImplicitExit(false)
    simplefx.experimental.framerate // starts the frame counter: from now on the JavaFX thread pulses every frame
  }

  def init(): Unit = started
}
