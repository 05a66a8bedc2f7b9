// Stand-in for the renderer's statistics: the views that ViewSerializerActor opens, and JavaFX's open windows.
package com.jpro.internal.stats

object ServerInfo {
  class Instance(val applicationName: String) { @volatile var active = true }

  @volatile var instances = Vector.empty[Instance]

  def viewsCreated = instances.size
  def activeViewsCount = instances.count(_.active)
  def afkViewsCount = 0 // the stand-in has no idle detection
  def windowsSize = javafx.stage.Window.getWindows.size
  def mediaPlayersSize = 0 // no media here
}
