/*
 * JUnit tests that drive the controller through Play's router on one shared application, which is
 * also served on port 19001 for WebSocket clients. They cover routes and configuration, work on
 * the JavaFX thread, basic authentication set through system properties, heap dumps and log files,
 * resource serving with ETags and file endings, HTML pages and the client script, binary
 * snapshots, and view counts and uploads over live WebSockets.
 */
package controllers

import java.io.{ByteArrayInputStream, File}
import java.net.URLEncoder
import java.nio.file.Files
import java.util.zip.GZIPInputStream

import scala.concurrent.{Await, Future, Promise}
import scala.concurrent.duration._
import scala.util.Try

import akka.http.scaladsl.Http
import akka.http.scaladsl.model.ws.{BinaryMessage, Message, WebSocketRequest}
import akka.stream.scaladsl.{Flow, Keep, Sink, Source}
import com.typesafe.config.ConfigFactory
import org.apache.commons.io.IOUtils
import org.junit.Assert._
import org.junit.Test
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.Files.SingletonTemporaryFileCreator
import play.api.libs.json.Json
import play.api.mvc.MultipartFormData
import play.api.test.{FakeRequest, TestServer}
import play.api.test.Helpers._

/**
 * JUnit builds a new JproTest per test method; the lazy val here starts the server on first use,
 * and it keeps running for the rest of the run.
 */
object JproTest {
  // One application for all tests, built and served as the server builds it.
  lazy val app = {
    val app = new GuiceApplicationBuilder().build()
    TestServer(19001, app).start()
    app
  }
}

class JproTest {
  import JproTest.app
  implicit lazy val materializer = app.materializer

  /**
   * Routes a GET with the given headers straight through the application's router, with no
   * network; .get fails if no route matches.
   */
  private def get(path: String, headers: (String, String)*) = route(app, FakeRequest(GET, path).withHeaders(headers: _*)).get

  @Test def routesAndConfiguration(): Unit = {
    assertEquals("/status", routes.jpro.status().url)
    assertEquals("alive", contentAsString(get("/status/alive")))
    // The default application must be listed under applications in the printed configuration.
    assertTrue(contentAsString(get("/info/conf")).contains("\"applications\":{\"default\""))
    val missing = get("/app/nosuch")
    assertEquals(NOT_FOUND, status(missing))
    assertTrue(contentAsString(missing).contains("\"nosuch\" does not exist"))
  }

  /**
   * The timeout bounds calls that wait on the JavaFX thread, such as fxstack's polling.
   */
  @Test(timeout = 60000) def javaFXThread(): Unit = {
    val features = Json.parse(contentAsString(get("/info/conditionalFeatures")))
    // Must equal the number of features the controller lists.
    assertEquals(18, features.as[Map[String, Boolean]].size)
    assertTrue((features \ "GRAPHICS").as[Boolean])
    // RunnableProcessor in the trace shows that the Monocle platform Initializer selects is
    // running the thread.
    assertTrue(contentAsString(get("/info/fxstack")).contains("com.sun.glass.ui.monocle.RunnableProcessor"))
    val status = Json.parse(contentAsString(get("/status")))
    // A positive frame rate shows that the frame counter Initializer starts is ticking.
    assertTrue((status \ "Framerate").as[Int] > 0)
    // With no override the mode is dev; the password test sets prod only for its own duration.
    assertEquals("dev", (status \ "Mode").as[String])
    assertTrue((Json.parse(contentAsString(get("/info/minmemory"))) \ "usedMemory").as[String].toLong > 0)
  }

  @Test def settingsAndPasswordFromSystemProperties(): Unit = {
    def set(user: String, password: String) = {
      // A null value clears the property; invalidateCaches then lets the next ConfigFactory.load
      // see the change, because Config reads jpro_conf anew on each call.
      Seq("jpro.user" -> user, "jpro.password" -> password, "jpro.mode" -> "prod").foreach {
        case (key, null) => System.clearProperty(key)
        case (key, value) => System.setProperty(key, value)
      }
      ConfigFactory.invalidateCaches()
    }
    def basic(credentials: String) = "Authorization" -> ("Basic " + java.util.Base64.getEncoder.encodeToString(credentials.getBytes))
    set("admin", "secret")
    try {
      for (page <- Seq("/status", "/test/fullscreen/default")) {
        assertEquals(UNAUTHORIZED, status(get(page)))
        assertEquals(UNAUTHORIZED, status(get(page, basic("admin:wrong"))))
        assertEquals(OK, status(get(page, basic("admin:secret"))))
      }
      assertTrue(header("WWW-Authenticate", get("/status")).get.startsWith("Basic"))
      // The stage page is expected to stay open without credentials.
      assertEquals(OK, status(get("/jpro/stage/default")))
      // The jpro.mode system property overrides the file value, as the status page shows.
      assertTrue(contentAsString(get("/status", basic("admin:secret"))).contains("\"Mode\" : \"prod\""))
    } finally set(null, null)
  }

  @Test def heapDumpAndLogFiles(): Unit = {
    // Two dumps in a row must both work, since each call replaces the previous file; an HPROF file
    // starts with the text JAVA PROFILE.
    for (_ <- 1 to 2) assertEquals("JAVA PROFILE", new String(contentAsBytes(get("/info/heapdumps/heapdump.hprof")).take(12).toArray))
    // Each log file must exist, since logfile reads it when the handler is built.
    for (level <- Seq("info", "warn", "error", "activity", "console", "gradle")) assertEquals(OK, status(get(s"/info/log/$level.log")))
  }

  @Test def resources(): Unit = {
    val dir = Files.createTempDirectory("resources").toFile
    // Writes the text bytes to a file in the temp directory and returns its file: URI, which
    // genURL opens as a URL.
    def file(name: String) = { val f = new File(dir, name); Files.write(f.toPath, "bytes".getBytes); f.toURI.toString }
    val png = file("a.png")
    val plain = get("/app/resources/" + png)
    assertEquals("bytes", contentAsString(plain))
    assertEquals(Some("image/png"), contentType(plain))
    val encoded = get("/app/resourcesencoded/" + URLEncoder.encode(png, "UTF-8"))
    assertEquals("bytes", contentAsString(encoded))
    assertEquals(Some("image/png"), contentType(encoded))
    assertEquals(Some("application/octet-stream"), contentType(get("/app/default/resourcesdownload/" + png)))
    // a.txt is neither public nor among the allowed endings, and the refusal escapes as an
    // exception rather than a status.
    assertTrue(Try(status(get("/app/resources/" + file("a.txt")))).isFailure)
    val eTag = header(ETAG, get("/app/resources/" + png)).get
    assertEquals(NOT_MODIFIED, status(get("/app/resources/" + png, "If-None-Match" -> eTag)))
    // Counts this process's descriptors that point at a.png through Linux /proc; each stream must
    // be closed, including on the 304 path where bytes are never read.
    val open = new File("/proc/self/fd").listFiles.count(fd => Try(Files.readSymbolicLink(fd.toPath).toString).toOption.contains(new File(dir, "a.png").getPath))
    assertEquals(0, open)
    // nosuch: is no known URL protocol, so the URL cannot be built and the answer is 404.
    assertEquals(NOT_FOUND, status(get("/app/resourcesencoded/nosuch%3Aa.png")))
    // A leading / (here %2F) selects a class path resource; logo.gif comes from the JUnit jar on
    // the test class path.
    assertEquals(Some("image/gif"), contentType(get("/app/resourcesencoded/%2Fjunit%2Frunner%2Flogo.gif")))
  }

  @Test def pagesAndClient(): Unit = {
    for (name <- Seq("default", "other"); page <- Seq("test", "test/noapprox", "test/fullscreen", "jpro/stage", "test/scrolling", "test/snapshot")) {
      val result = get(s"/$page/$name")
      assertEquals(OK, status(result))
      assertTrue(contentAsString(result).contains(s"/$name"))
    }
    assertTrue(contentAsString(get("/test/all")).contains("/test/snapshot/default"))
    val js = get("/jpro/js/jpro.js")
    assertEquals(Some("application/javascript"), contentType(js))
    assertTrue(contentAsString(js).contains("new WebSocket"))
    assertEquals(NOT_MODIFIED, status(get("/jpro/js/jpro.js", "If-None-Match" -> header(ETAG, js).get)))
    assertTrue(contentAsString(get("/")).contains("/app/default"))
    assertTrue(contentAsString(get("/hello.html")).contains("hello from jpro/html"))
    assertEquals(NOT_FOUND, status(get("/nosuch.html")))
    // An encoded ../ must not reach files outside jpro/html.
    assertEquals(NOT_FOUND, status(get("/..%2Fapplication.conf")))
  }

  @Test def snapshot(): Unit = {
    import boopickle.Default._
    import p.Dataimports._
    val result = get("/app/snapshot/default?url=http%3A%2F%2Flocalhost%2F&width=800&height=600")
    assertEquals(Some("application/octet-stream"), contentType(result))
    // The body is gzip over boopickle bytes, unpacked here in reverse order.
    val bytes = IOUtils.toByteArray(new GZIPInputStream(new ByteArrayInputStream(contentAsBytes(result).toArray)))
    assertEquals(p.Data.ServerMessage("default", "http://localhost/", 800, 600), Unpickle[p.Data.ServerMessage].fromBytes(java.nio.ByteBuffer.wrap(bytes)))
    // A zero width throws while the handler is built, so the route call itself fails.
    assertTrue(Try(get("/app/snapshot/default?url=x&width=0&height=600")).isFailure)
  }

  @Test def viewsAndUpload(): Unit = {
    implicit val system = app.actorSystem
    // Opens a view over a real WebSocket on the test server: Sink.head takes the first message,
    // whose JSON id is the view's node id, and completing the Source.maybe promise closes the
    // connection.
    def open(): (String, Promise[Option[Message]]) = {
      val (_, (first, close)) = Http().singleWebSocketRequest(WebSocketRequest("ws://localhost:19001/app/default"),
        Flow.fromSinkAndSourceMat(Sink.head[Message], Source.maybe[Message])(Keep.both))
      // Only a strict binary frame is expected; a text or streamed frame fails the pattern match.
      val BinaryMessage.Strict(data) = Await.result(first, 10.seconds)
      ((Json.parse(data.utf8String) \ "id").as[Long].toString, close)
    }
    def statusOf(key: String) = Json.parse(contentAsString(get("/status"))) \ key
    val created = statusOf("Views created").as[Int]
    val (id1, close1) = open()
    val (id2, close2) = open()
    assertNotEquals(id1, id2)
    // Views created grows by two; Views active counts all open views, so no other test may have
    // one open at this point.
    assertEquals(created + 2, statusOf("Views created").as[Int])
    assertEquals(2, statusOf("Views active").as[Int])

    def part(name: String) = {
      val file = SingletonTemporaryFileCreator.create("upload", ".txt")
      Files.write(file.path, name.getBytes)
      MultipartFormData.FilePart("file", name, Some("text/plain"), file)
    }
    // Number of entries under tmp/<id>, zero when that directory does not exist yet, since list
    // then returns null.
    def stored = Option(new File("tmp", id2).list()).fold(0)(_.length)
    val storedBefore = stored
    // Two file parts in one request, named one.txt and two.txt.
    val upload = FakeRequest(POST, s"/upload/$id2/a.txt").withMultipartFormDataBody(MultipartFormData(Map(), Seq(part("one.txt"), part("two.txt")), Nil))
    assertEquals("Got: content!", contentAsString(route(app, upload).get))
    val uploaded = simplefx.core.inFX(com.jpro.WebAPIImpl.toExtendNode(com.jpro.WebAPIImpl.getNodeByID(id2.toLong)).fileUploaderImpl.uploadedFile)
    // The copy lies two levels below tmp/<id>: the random directory, then the file.
    assertEquals(new File("tmp", id2).getCanonicalPath, uploaded.getParentFile.getParentFile.getCanonicalPath)
    // The node keeps the last part.
    assertEquals("two.txt", new String(Files.readAllBytes(uploaded.toPath)))
    // Each part gets its own random directory.
    assertEquals(storedBefore + 2, stored)

    close1.success(None)
    // The server sees the close asynchronously; the pause gives it time before the active count is
    // read.
    Thread.sleep(1000)
    assertEquals(1, statusOf("Views active").as[Int])
    close2.success(None)
  }
}
