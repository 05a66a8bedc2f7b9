// Stand-in for the renderer's connection to a browser: it runs no application and streams no scene. For each
// WebSocket it opens one view, a JavaFX node of the application's class, and tells the client its id.
package com.jpro.internal.server

import akka.actor.{Actor, ActorRef, Props}
import play.api.mvc.RequestHeader

import com.jpro.WebAPIImpl
import com.jpro.internal.config.AppDef
import com.jpro.internal.stats.ServerInfo
import simplefx.core.inFX

object ViewSerializerActor {
  def props(out: ActorRef, appDef: AppDef, request: RequestHeader) = Props(new ViewSerializerActor(out, appDef))
}

class ViewSerializerActor(out: ActorRef, appDef: AppDef) extends Actor {
  private val activity = org.slf4j.LoggerFactory.getLogger("activity")
  private val instance = new ServerInfo.Instance(appDef.name)
  private var id = 0L

  override def preStart(): Unit = {
    id = inFX {
      ServerInfo.instances :+= instance
      WebAPIImpl.register(Class.forName(appDef.className).newInstance().asInstanceOf[javafx.scene.Node])
    }
    activity.info(s"view $id of ${appDef.name} opened")
    out ! s"""{"application": "${appDef.name}", "id": $id}""".getBytes("UTF-8")
  }

  override def postStop(): Unit = {
    instance.active = false
    WebAPIImpl.unregister(id)
    activity.info(s"view $id of ${appDef.name} closed")
  }

  def receive = { case _ => }
}
