// Stand-in for the renderer's snapshot: it renders nothing, and answers the application with the URL and size that the
// client's message asks for.
package com.jpro.internal.communicator

import scala.concurrent.Future

import com.jpro.internal.config.AppDef
import p.Data.Input._
import p.Data.ServerMessage

object ViewSnapshot {
  def getSnapshot(appDef: AppDef, msg: ClientMessage): Future[ServerMessage] = Future.successful {
    val url = msg.events.collect { case ClientInfo(url) => url }.last
    val size = msg.events.collect { case size: ChangedSize => size }.last
    ServerMessage(appDef.name, url, size.width, size.height)
  }
}
