// Stand-in for the renderer's protocol: the client's messages that the controller builds, the server's message that
// the snapshot answers with, and the boopickle picklers for it.
package p

object Data {
  object Input {
    sealed trait Event
    case class ClientInfo(url: String) extends Event
    object ClientInfo { val minimal = ClientInfo("") }
    case class ChangedSize(width: Double, height: Double) extends Event
    case class ClientMessage(id: Int, events: List[Event], properties: Map[String, String])
  }

  case class ServerMessage(application: String, url: String, width: Double, height: Double)
}

object Dataimports {
  import boopickle.Default._
  implicit val serverMessagePickler: Pickler[Data.ServerMessage] = generatePickler[Data.ServerMessage]
}
