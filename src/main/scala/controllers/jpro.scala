/*
 * Play controller behind the jpro routes: it renders HTML pages for an application name, serves
 * the client script and static or remote resources with ETags, answers diagnostic endpoints with
 * JSON or text, stores uploads for view nodes, returns snapshots and opens the WebSocket that runs
 * an application view. Building it starts the headless JavaFX platform, records the start time,
 * assembles the client script and creates ./tmp. Diagnostic pages wrap their result in check from
 * LoginControl, so basic authentication applies there once configured; index, jprojs, plainFile,
 * genURL, uploads, alive, snapshots and the WebSocket skip it.
 */
package controllers

import com.google.inject.Inject

import java.io.File

import akka.actor.ActorSystem
import akka.stream.Materializer

import scala.concurrent.ExecutionContext

import play.api.http.FileMimeTypes

import play.api.mvc._

import play.api.libs.json._

class jpro @Inject()(implicit
system: ActorSystem,
materializer: Materializer,
context: ExecutionContext,
fileMimeTypes : FileMimeTypes,
webJarsUtil: org.webjars.play.WebJarsUtil) extends Controller with LoginControl {
  
    lazy val logger = org.slf4j.LoggerFactory.getLogger(this.getClass.getName)
    
    import simplefx.core._
    
    import com.jpro.internal.config.Config._
    
    import org.apache.commons.io.IOUtils
    
  def index(name: String) = Action { request ⇒
    Ok(views.html.index(name, "default")(request))
   }
  
  import com.jpro.internal.server.Initializer
  // Runs in the constructor before fxthread and the inFX calls below, which need a running JavaFX
  // platform; Initializer's lazy val makes a second controller instance start nothing new.
  Initializer.init()
  
  /**
   * Read by status for the start time and, subtracted from the current time, for the running time.
   */
  val startTime = systemTime()
  
  def all = Action { request ⇒ check(Ok(views.html.all()(request)), request) }
  
  
  /**
   * Same page as index, with approx in place of "default" as the template's second argument, and
   * behind check.
   */
  def approx(name: String, approx: String) = Action { request ⇒ check(Ok(views.html.index(name, approx)(request)), request) }
  



  /**
   * withPW chooses whether check guards the page; the tests expect /test/fullscreen to ask for
   * credentials once they are configured and /jpro/stage to answer without them.
   */
  def fullscreen(name: String, withPW: Boolean) = Action { request ⇒ 
    
    
    if (withPW) {
      check(Ok(views.html.fullscreen(name)(request)), request) 
    } else {
      Ok(views.html.fullscreen(name)(request)) 
    }
     
  }
  
  
  def scrolling(name: String) = Action { request ⇒ check(Ok(views.html.scrolling(name)(request)), request) }
  

  def snapshot(name: String) = Action { request ⇒ check(Ok(views.html.snapshot(name, "default")(request)), request) }
  
  /**
   * Built once, while the controller is constructed, as dependencies, then the compiled script,
   * then the starter line that defines jpro as an empty object. With the jpro-server webjar both
   * files are read from the class path; otherwise they come from the bundled assets through a fake
   * request. Await blocks construction until the text is ready, and a failure inside the future is
   * rethrown there, so the controller is not built.
   */
  private val jprojsString = {
      import scala.concurrent.Await
      import scala.concurrent.duration.Duration
      
      
      val optPath = webJarsUtil.url("jpro-server", "jpro-js-opt.js")
      val depsPath = webJarsUtil.url("jpro-server", "jpro-js-jsdeps.js")
      
      val starter = """var jpro = {};"""
      
      val future =
          if (depsPath.isSuccess) {
            // Webjar URLs are relative to /META-INF/resources/webjars, so that prefix turns them
            // into class path resource names.
            val optSource = IOUtils.toString(getClass.getResource("/META-INF/resources/webjars" + optPath.get), "UTF-8")        
            val depsSource = IOUtils.toString(getClass.getResource("/META-INF/resources/webjars" + depsPath.get), "UTF-8")
        
            // The sources are already read; the Future only concatenates, so both branches give a
            // Future[String] for the Await below.
            scala.concurrent.Future {
              depsSource + optSource + starter
            }
            
          } else {
            // no webjar available: assemble the script from the bundled assets
            val request = play.api.test.FakeRequest()
            
            (for {
              // The three asset requests run one after another; the yield is itself a Future,
              // which the trailing flatMap(x => x) flattens.
              fastopt <- Assets.versioned("lib/jpro-server/jpro-js-fastopt.js").apply(request)
              opt <- Assets.versioned("lib/jpro-server/jpro-js-opt.js").apply(request)
              jsdeps <- Assets.versioned("lib/jpro-server/jpro-js-jsdeps.js").apply(request)
            } yield {
              // A failed assert throws inside the future, and the Await below rethrows it.
              assert(opt.header.status == OK || fastopt.header.status == OK)
              assert(jsdeps.header.status == OK)
              val script =
                // The optimized build is used when it answered OK; fastopt is the fallback.
                if (opt.header.status == OK) opt.body.consumeData.map(_.utf8String)
                else fastopt.body.consumeData.map(_.utf8String)
              script.flatMap { js =>
                jsdeps.body.consumeData.map(_.utf8String).map(deps => deps + js + starter)
              }
            }).flatMap(x => x)
          }
          
      Await.result(future, Duration.Inf)
  }    
          
  /**
   * MD5 hex of the script, computed on first use and sent as its ETag on every later request.
   */
  private lazy val jprojshash = org.apache.commons.codec.digest.DigestUtils.md5Hex(jprojsString)
  
  def jprojs = Action { request => 
    // A client that sends the same tag back in If-None-Match gets 304 Not Modified; otherwise the
    // script goes out with a five-second max-age and the tag.
    addETag(Ok(jprojsString).as("application/javascript").withHeaders("Cache-Control" -> "max-age=5"), jprojshash)(request)
  }
  
  /**
   * Resolves the handler when it is called: a path ending in / gets index.html appended, is
   * URL-decoded and looked up under jpro/html/ through the system class loader, e.g. docs/ becomes
   * jpro/html/docs/index.html. A found resource is served by genURL with check off, so the
   * file-ending list does not apply.
   */
  def plainFile(x: String) = {
        val path: String = if (x.endsWith("/")) {
          x + "index.html"
        } else {
          x
        }

        val decoded = java.net.URLDecoder.decode(path, "UTF-8")
        
        val res = "jpro/html/" + decoded
        
        // The decoded path is tested, so an encoded separator such as %2F counts; a path that
        // climbs out gets url = null and takes the not-found branch, as ..%2Fapplication.conf does
        // in the tests.
        val url = if (staysWithinBase(decoded)) ClassLoader.getSystemClassLoader.getResource(res) else null
        
        if (url == null) {
          // Without a jpro/html/index.html resource the site root falls back to the fullscreen
          // page of the default application.
          if (path == "/index.html" || path == "index.html") {
            Action {request => Ok(views.html.fullscreen("default")(request))}
          } else {
            logger.warn("jpro.plainFile - Couldn't get resource for: '" + res + "'")
            Action {
              NotFound("Couldn't find " + x)
              }
            }
          } else {
            genURL(url.toExternalForm(), false, false, false)
          }
  }
  
  /**
   * Walks the segments split on / or \, counting depth: a name adds one, .. subtracts one, empty
   * and . add nothing, and once negative the depth stays negative. a/../../b gives 1, 0, -1, -1
   * and is refused; a/./../b gives 1, 1, 0, 1 and is allowed.
   */
  private def staysWithinBase(path: String): Boolean =
    path.split("[/\\\\]").foldLeft(0) { (depth, segment) =>
      if (depth < 0) depth
      else if (segment == "..") depth - 1
      else if (segment.isEmpty || segment == ".") depth
      else depth + 1
    } >= 0
  
  /**
   * Reads logs/jpro.<level>.log under the application path when the handler is built, not inside
   * the Action, and returns its lines last line first. A missing file makes fromFile throw before
   * any Action exists.
   */
  def logfile(level: String) = {
    val dir = new File(play.api.Play.current.path, "logs")
   
    val file = new File(dir, "jpro." + level + ".log")
    
    
    val source = scala.io.Source.fromFile(file)(scala.io.Codec.UTF8)
    // The source is closed even when reading fails.
    val lines = try source.getLines.toList.reverse finally source.close()
    
    Action { request => check(Ok((if (lines.isEmpty) "" else lines.mkString("\n"))).as("text/text"), request) }
  }
  
  
  
  /**
   * Writes a fresh dump to heapdumps/heapdump.hprof under the application path on each call,
   * replacing the previous one, and serves it under that name behind check. The file is removed at
   * JVM exit or, earlier, by the delete scheduled below.
   */
  def dumpHeap() = {
    val fileName = new File(new File(play.api.Play.current.path, "heapdumps"), "heapdump.hprof").getAbsolutePath()
    
    
    com.jpro.meta.gc.GCInfo.dumpHeap(fileName)
    
    val heapFile = new File(fileName);
    
    heapFile.deleteOnExit();
    
    // runLater hands the scheduling to the JavaFX thread, where in(120.m) runs the delete once
    // that delay has passed.
    runLater {
      in(120.m) --> {
        heapFile.delete()
      }
    }
    
    Action { request => check(Ok.sendFile(new File(fileName), fileName = (_: File) => "heapdump.hprof"), request) }
  }
  
  
  /**
   * Collects the server's figures into a pretty-printed JSON object each time status is called.
   * Byte counts are divided by 1024 * 1024 as Longs, so 1572864 bytes show as 1 mB; fractions go
   * through parsePercentage, so 0.4567 becomes 45.67%.
   */
  def status = {
    def parsePercentage(x: Double) = {
      String.format("%.2f", (100*x): java.lang.Double) + "%"
    }
    
    // inFX evaluates the block on the JavaFX thread and returns its value, so ServerInfo and the
    // frame rate are read on that thread.
    val json = inFX {
      import com.jpro.internal.stats.ServerInfo
      import com.jpro.meta.gc.GCInfo
      JsObject(Seq(
        "Start time" -> JsString(startTime.toDateString), 
        "Time running" -> JsString((time - startTime).toTimeString),
        "Views created" -> JsNumber(ServerInfo.viewsCreated),
        "Views active"  -> JsNumber(ServerInfo.activeViewsCount),
        "Views afk"     -> JsNumber(ServerInfo.afkViewsCount),
        "Framerate"     -> JsNumber(simplefx.experimental.framerate),
        "Windows open"        -> JsNumber(ServerInfo.windowsSize),
        "Mediaplayers open"   -> JsNumber(ServerInfo.mediaPlayersSize),
        "Max memory" -> JsString((GCInfo.maxMemory / (1024 * 1024)) + " mB"),
        "Used memory(heap)" -> JsString(parsePercentage(GCInfo.usedMemoryPercent)),
        "Used memory(non-heap)" -> JsString((GCInfo.usedNonHeapMemory / (1024 * 1024)) + " mB"),
        "Committed memory(non-heap)" -> JsString((GCInfo.committedNonHeapMemory / (1024 * 1024)) + " mB"),
        "JavaFX thread CPU usage" -> JsString(parsePercentage(GCInfo.fxCPU)),
        "Java version" -> JsString(System.getProperty("java.version")),
        "JavaFX version" -> JsString(System.getProperty("javafx.runtime.version")),
        "JPro version" -> JsString(com.jpro.meta.stream.UtilResource.JProVersion),
        "Latest JPro GIT commit" -> JsString(com.jpro.meta.stream.UtilResource.gitCommit),
        "JPro build time" -> JsString(com.jpro.meta.stream.UtilResource.buildTime),
        "Mode" -> JsString(JPRO.mode),
        "Deployment" -> JsString(JPRO.deployment),
        "Free system memory" -> JsString((GCInfo.freeSystemMemory / (1024 * 1024)) + " mB"),
        "Total system memory" -> JsString((GCInfo.totalSystemMemory / (1024 * 1024)) + " mB"),
        "Free disk space" -> JsString((GCInfo.freeDiskSpace / (1024 * 1024)) + " mB"),
        "Total disk space" -> JsString((GCInfo.totalDiskSpace / (1024 * 1024)) + " mB"),
        "Default Java encoding" -> JsString(System.getProperty("file.encoding")),
        "Default Java local" -> JsString(java.util.Locale.getDefault().toString()),
        "Default Java timezone" -> JsString(java.util.TimeZone.getDefault().getDisplayName()),
        "Open instances" -> JsArray(ServerInfo.instances.filter(x => x.active).map(x => JsString(x.applicationName)))
        ))
    }
    
    
    Action { request => check(Ok(Json.prettyPrint(json)), request) }
  }
  
  /**
   * Reports, for each of the 18 listed features, whether the platform supports it; the tests count
   * 18 keys, so the list and that count change together.
   */
  def conditionalFeatures = {
    import javafx.application.ConditionalFeature
    val features = List(
        ConditionalFeature.CONTROLS,
        ConditionalFeature.EFFECT,
        ConditionalFeature.FXML,
        ConditionalFeature.GRAPHICS,
        ConditionalFeature.INPUT_METHOD,
        ConditionalFeature.INPUT_MULTITOUCH,
        ConditionalFeature.INPUT_POINTER,
        ConditionalFeature.INPUT_TOUCH,
        ConditionalFeature.MEDIA,
        ConditionalFeature.SCENE3D,
        ConditionalFeature.SHAPE_CLIP,
        ConditionalFeature.SWING,
        ConditionalFeature.SWT,
        ConditionalFeature.TRANSPARENT_WINDOW,
        ConditionalFeature.TWO_LEVEL_FOCUS,
        ConditionalFeature.UNIFIED_WINDOW,
        ConditionalFeature.VIRTUAL_KEYBOARD,
        ConditionalFeature.WEB
        );
      
    val json = inFX {
      JsObject(
        for (feature ← features) yield (feature.toString, JsBoolean(javafx.application.Platform.isSupported(feature))))
    }
    
    
    Action { request => check(Ok(Json.prettyPrint(json)), request) }
  }
  
  def minmemory() = {
    // System.gc is only a request the JVM may ignore; free bytes and total minus free are then
    // reported as strings.
    System.gc() //may decrease used memory
    val json = inFX {
      
      JsObject(Seq(
        "freeMemory"  -> JsString(String.valueOf( Runtime.getRuntime.freeMemory )),
        "usedMemory"  -> JsString(String.valueOf( 
            Runtime.getRuntime.totalMemory - Runtime.getRuntime.freeMemory
            ))
        ))
    }
    
    
    Action { request => check(Ok(Json.prettyPrint(json)), request) }
  }
  
  def conf() = {
    // atPath nests the section under a jpro key again before toString renders it.
    Action { request => check(Ok(com.jpro.internal.config.Config.jpro_conf.atPath("jpro").toString()), request) }
  }
  
  
  /**
   * Captured once by running Thread.currentThread on the JavaFX thread; this needs
   * Initializer.init, which runs earlier in the constructor.
   */
  val fxthread = simplefx.core.inFX(Thread.currentThread())
  
  /**
   * Samples the JavaFX thread's stack when fxstack is called, sleeping 0.01.s between tries until
   * it has more than ten frames, then joins the frames one per line. The loop does not end while
   * the stack stays at ten frames or fewer.
   */
  def fxstack() = {
    var stackTrace = fxthread.getStackTrace()
    while (stackTrace.length <= 10) {
      simplefx.core.sleep(0.01.s)
      stackTrace = fxthread.getStackTrace()
    }
    Action { request => check(Ok(stackTrace.map(x => x.toString()).reduce((x, y) => x + "\n" + y)), request) }
  }
  
  
  
  def alive() =
    Action {
      // Evaluated per request: inFX only returns once the JavaFX thread has run the block, so an
      // "alive" reply shows that thread still takes work.
      assert(simplefx.core.inFX(true))
      
      Ok("alive")
    }
  
  
    
  def uploadFileOption(id: String, file: String) = 
  Action { 
    
    // Allows any origin through Access-Control-Allow-Origin: *, as uploadFile's reply does.
    Ok(s"Upload is allowed").withHeaders(ACCESS_CONTROL_ALLOW_ORIGIN -> "*") 
    
  }
  

  /**
   * Relative to the working directory and made at construction with mkdir, so only the last level
   * is created.
   */
  val tmpFiles = new File("./tmp/")
  
  if (!tmpFiles.exists()) {
    tmpFiles.mkdir()
  }
  
  /**
   * Accepts multipart bodies up to 500 * 1024 * 1024 bytes. Each file part is copied to
   * tmp/<id>/<random number>/<base name>, its temporary file is deleted, and the node registered
   * under id gets the copy as its uploadedFile. With several parts each overwrites the previous,
   * so for one.txt then two.txt the node holds two.txt, while two new directories remain under
   * tmp/<id>.
   */
  def uploadFile(id: String, file: String) = Action(parse.multipartFormData(maxLength = 500 * 1024 * 1024)) { request =>
    
    val files : Seq[play.api.mvc.MultipartFormData.FilePart[play.api.libs.Files.TemporaryFile]] = request.body.files;
    
    for (f <- files) {
      val filename    = f.filename
      
      logger.info("filename: " + filename)
      
      val idDir = new java.io.File(tmpFiles, id)
      
      if (!idDir.exists()) {
        idDir.mkdir()
      }
      // A fresh random directory per file keeps two uploads with the same name apart, since
      // Files.copy does not overwrite an existing target.
      val uniqueFile = new java.io.File(idDir, simplefx.core.random[Long].abs.toString) //Try to get a unique File where no has chosen a file with same name
      if (!uniqueFile.exists()) {
        uniqueFile.mkdir()
      }
      
      // only the last path element of the client's file name is used
      val newFile = new java.io.File(uniqueFile, new java.io.File(filename).getName)
      
      
      java.nio.file.Files.copy(f.ref.toPath(), newFile.toPath())
      
      f.ref.delete()
      
      
      // The node is looked up and changed on the JavaFX thread; id must parse as a Long there, and
      // that happens after the copy is written.
      inFX {
        
        val node = com.jpro.WebAPIImpl.getNodeByID(id.toLong)
        com.jpro.WebAPIImpl.toExtendNode(node).fileUploaderImpl.uploadedFile = newFile
        
        
      }
    }
    Ok(s"Got: content!").withHeaders(ACCESS_CONTROL_ALLOW_ORIGIN -> "*") 
  }
  
  
  /**
   * If-None-Match loses its first and last character, the quotes, before the comparison, so "abc"
   * in quotes matches tag abc; with no header the empty string is compared. content is by-name and
   * only evaluated when the tags differ, which genURL uses to tell whether a body was built.
   */
  def addETag(content: => Result, tag: String)(implicit  request: Request[Object]): Result = {
    val ifNoneMatch = request.headers.get("If-None-Match").map(s => s.drop(1).dropRight(1)).getOrElse("")
    
    if (ifNoneMatch == tag) {
      logger.debug("No Modification!")
      NotModified
    } else {
      content.withHeaders((ETAG, "\"" + tag + "\""))
    }
  }
  
  
  
  
  /**
   * Per resource name: the fast hash seen last and the MD5 computed for it.
   */
  var cachedHashFunMap = Map[String, (String, String)]()
  /**
   * Returns the stored MD5 while fastHash equals the stored one, without touching bytes; otherwise
   * the lazy newValue reads bytes, hashes them and replaces the entry. A URL first seen with
   * modified time 1000 is read and hashed, a second request with 1000 reuses the hash, and after a
   * change to 2000 it is read again.
   */
  def cachedHashFun(name: String, fastHash: String, bytes: => Array[Byte]): String = {
    lazy val newValue = {
      val hash = org.apache.commons.codec.digest.DigestUtils.md5Hex(bytes)
      cachedHashFunMap += name -> (fastHash, hash)
      hash
    }
    cachedHashFunMap.get(name).filter(_._1 == fastHash).map(_._2).getOrElse(newValue)
  }
  
  
  /**
   * Fixed per controller instance and used as the fast hash of class path resources, so their MD5
   * is computed once per instance and then reused.
   */
  val sessionLong = (new java.util.Random).nextLong()
  
  def genURLName(x: String, download: Boolean, name: String, encoded: Boolean) = genURL(x, download, encoded)
  
  
  /**
   * Matched as lowercase suffixes of the whole name, so a.PNG passes and a.txt does not.
   */
  val allowedFileEndings = List("png", "jpg", "jpeg", "gif", "mp4", "mp3", "ttf", "ttc", "otf", "tmp", "svg")
  /**
   * Serves one resource as bytes with an ETag. A name starting with / is a system class path
   * resource, looked up without the slash; anything else is opened as a URL. With check on, a
   * non-public URL must end in one of allowedFileEndings. download forces
   * application/octet-stream; otherwise the type comes from the file name.
   */
  def genURL(x: String, download: Boolean = false, encoded: Boolean = false, check: Boolean = true) = Action { request =>
      val res = if (encoded) com.jpro.meta.stream.UtilResource.decodeURL(x) else x
      
      logger.debug("creating resource for: " + res)
      
      try {
        
        // Only names that are not class path ones are parsed as URLs; a name with no known
        // protocol, such as nosuch:a.png, throws MalformedURLException here and ends in NotFound.
        val isPublic = !res.startsWith("/") && com.jpro.WebAPIImpl.isPublicURL(com.jpro.WebAPIImpl.normalizeURL((new java.net.URL(res))).toString())
        
        if (check) {
          // A failing assert raises AssertionError, which the Exception case below does not catch,
          // so a forbidden file fails the request instead of returning NotFound; the tests expect
          // that failure for a.txt.
          assert(isPublic || allowedFileEndings.map(ending => res.toLowerCase().endsWith(ending)).reduce(_ || _), "Access to " + res + " is forbidden!")
        }
        
        val (stream, fastHash) = if (res.startsWith("/")) {
            val s = ClassLoader.getSystemClassLoader.getResourceAsStream(res.drop(1))
            assert(s != null, "Resource " + res + " does not exist!")
            (s, sessionLong)
          } else {
            val connection = new java.net.URL(res).openConnection()
            val modifiedDate = connection.getLastModified()
            // Without a last-modified time the current time is used, which differs per request, so
            // such a resource is hashed anew each time.
            val modified = if (modifiedDate == 0L) {
              simplefx.core.time / simplefx.core.nanosecond
            } else {
              modifiedDate
            }
            (connection.getInputStream(), modified)
          }
          
        val contentType = if (download) {
          "application/octet-stream"
        } else {
          fileMimeTypes.forFileName(res).getOrElse("application/octet-stream")
        }
        
        // Read only if cachedHashFun needs a new hash or a 200 body is built.
        lazy val bytes = try com.google.common.io.ByteStreams.toByteArray(stream) finally stream.close()
        
        val eTag = cachedHashFun(x, fastHash.toString(), bytes)
        
        // Stays true when addETag answers 304 and result is never evaluated; it only feeds the
        // access log.
        var cached = true
        
        lazy val result = {
          cached = false
          Ok(bytes).as(contentType).withHeaders(ACCESS_CONTROL_ALLOW_ORIGIN -> "*").withHeaders("Cache-Control" -> "max-age=5")
        }
        
        val response = addETag(result, eTag)(request)
        // Closes the stream even when bytes was never forced, as on a cache hit; the tests check
        // that no file descriptor for the resource stays open.
        stream.close()
        
        if (JPRO.logResourceAccess) logger.info("Access to Resource (cached: " + cached + "): " + x + " mimetype: " + contentType)
        response
        
      } catch {
        case x: Exception => 
          logger.warn("resource not available: " + x)
          NotFound
      }
    
  }
  
  var appCounter = 0
  
  /**
   * Fails at once for a width or height of exactly 0.0 and answers 404 for an unknown application.
   * Otherwise it asks ViewSnapshot for the server message that a client with this url and size
   * would get, pickles it with boopickle, gzips it and answers asynchronously as
   * application/octet-stream.
   */
  def jproAppSnapshotGet(appName: String, url: String, width: Double, height: Double) = {
    
    import boopickle.Default._
    import p.Dataimports._
    
    logger.info(s"snapshot request ... name: $appName, width: $width, height: $height")
          
    if (width == 0.0) {
      throw new Exception(s"""Requested Snapshot with the width 0.0""")
    }
    if (height == 0.0) {
      throw new Exception(s"""Requested Snapshot with the height 0.0""")
    }
          
    val appDef = com.jpro.internal.config.Config.resolveConfig.getAppDef(appName)
          
    val msg = 
      // Message id 0 with two events: minimal client info whose first field is url, and the
      // requested size.
      p.Data.Input.ClientMessage(
        0,
        List(
          p.Data.Input.ClientInfo.minimal.copy(url),
          p.Data.Input.ChangedSize(
            width, 
            height
          )
        ),
        Map()
      )
    
    if (appDef.isEmpty) Action(NotFound(s"""The requested application "$appName" does not exist!""")) else
    Action.async {
      
      val resultData: scala.concurrent.Future[Array[Byte]] = {
        com.jpro.internal.communicator.ViewSnapshot.getSnapshot(appDef.get, msg).map { servermessage => 
          val zip = new com.jpro.meta.util.GZip();
          zip.zip(Pickle.intoBytes(servermessage).array())
        }
      }
      
      resultData.map { data =>
        Ok(data).as("application/octet-stream").withHeaders(ACCESS_CONTROL_ALLOW_ORIGIN -> "*")
      }
      
      
    }
    
    
  }
  
  
  /**
   * Returns a plain 404 Action for an unknown application and otherwise a WebSocket of binary
   * frames; Handler covers both. Each accepted connection gets its own actor from
   * ViewSerializerActor.props, given the outgoing actor ref, the application definition and the
   * request; ActorFlow uses the injected ActorSystem and Materializer.
   */
  def jproApp(appName: String): Handler = {
    
    import com.jpro.internal.server.ViewSerializerActor
    import com.jpro.internal.config.Config
    import play.api.libs.streams.ActorFlow
    
    logger.info("application requested: " + appName)
    val appDef = Config.resolveConfig.getAppDef(appName)
      
    
    if (appDef.isEmpty) {
      logger.warn(s"""The requested application "$appName" does not exist!""")
      Action(NotFound(s"""The requested application "$appName" does not exist!"""))
    } else {
      WebSocket.accept[Array[Byte], Array[Byte]] { request =>
            logger.info("Creating Application: " + appName)
            logger.info(s"remoteAddress ${request.remoteAddress}")
            logger.info(s"host          ${request.host}")
            logger.info(s"uri           ${request.uri}")
            
            ActorFlow.actorRef(out => ViewSerializerActor.props(out, appDef.get, request))
          }
    }
  }
    
}
