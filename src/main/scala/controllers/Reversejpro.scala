/*
 * Builds Play `Call` values, each an HTTP method plus a URL, for the routes of the jpro
 * controller, so callers can produce links without writing the paths by hand. Each URL starts from
 * the by-name `_prefix`, then adds a slash chosen by `_defaultPrefix`, then appends a fixed path
 * and any bound parameters. Methods whose arguments choose among several routes pattern-match on
 * those values. The chosen case sets an implicit `ReverseRouteContext` that records the route's
 * fixed values. Path parameters are unbound with `PathBindable`, and query parameters are joined
 * by `queryString`.
 */
import play.api.mvc.{ QueryStringBindable, PathBindable, Call }
import play.core.routing.{ ReverseRouteContext, queryString, dynamicString }

package controllers {

  // Reverse router: builds the Call (method and URL) for each route of the jpro controller
  class Reversejpro(_prefix: => String) {
    /**
     * Returns "" when the prefix already ends in "/" and "/" otherwise, so the join never doubles
     * or drops the separator. For example, prefix "/" gives "/status" and prefix "/ctx" gives
     * "/ctx/status". Because `_prefix` is by-name, it is evaluated again on every call.
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def conditionalFeatures(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "info/conditionalFeatures")
    }
  
    def scrolling(name:String): Call = {
      import ReverseRouteContext.empty
    
      // dynamicString percent-encodes the name as one path segment, so a value such as "a b"
      // becomes "a%20b" and a "/" cannot split the segment.
      Call("GET", _prefix + { _defaultPrefix } + "test/scrolling/" + dynamicString(implicitly[PathBindable[String]].unbind("name", name)))
    }
  
    def dumpHeap(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "info/heapdumps/heapdump.hprof")
    }
  
    /**
     * The approx argument picks the route: "approx" gives test/<name> and "none" gives
     * test/noapprox/<name>. Any other value matches no case and throws a MatchError.
     */
    def approx(name:String, approx:String): Call = {
      (name: String, approx: String) match {
      
        case (name, "approx") if true => 
          // The context holds the fixed value of the chosen route, and the trailing `_rrc` forces
          // the lazy val.
          implicit lazy val _rrc = new ReverseRouteContext(Map(("approx", "approx"))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "test/" + dynamicString(implicitly[PathBindable[String]].unbind("name", name)))
      
        case (name, "none")  => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("approx", "none"))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "test/noapprox/" + dynamicString(implicitly[PathBindable[String]].unbind("name", name)))
      
      }
    
    }
  
    def snapshot(name:String): Call = {
      import ReverseRouteContext.empty
    
      Call("GET", _prefix + { _defaultPrefix } + "test/snapshot/" + dynamicString(implicitly[PathBindable[String]].unbind("name", name)))
    }
  
    def uploadFileOption(id:String, file:String): Call = {
      import ReverseRouteContext.empty
    
      // This is the OPTIONS twin of uploadFile's URL. id and file are each encoded as separate
      // segments, so a file name that contains "/" stays a single segment.
      Call("OPTIONS", _prefix + { _defaultPrefix } + "upload/" + dynamicString(implicitly[PathBindable[String]].unbind("id", id)) + "/" + dynamicString(implicitly[PathBindable[String]].unbind("file", file)))
    }
  
    def conf(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "info/conf")
    }
  
    def minmemory(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "info/minmemory")
    }
  
    /**
     * There is only one case for unit, so this always yields status/alive.
     */
    def alive(): Call = {
      () match {
      
        case () =>
          Call("GET", _prefix + { _defaultPrefix } + "status/alive")
      
      }
    
    }
  
    /**
     * Only three of the four flag combinations have a route. download and encoded both true match
     * nothing and throw a MatchError. For example, with prefix "/", ("x.png", true, false) gives
     * "/app/resourcesdownload/x.png".
     */
    def genURL(file:String, download:Boolean, encoded:Boolean): Call = {
      (file: String, download: Boolean, encoded: Boolean) match {
      
        case (file, false, false) if true => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("download", false), ("encoded", false))); _rrc
          // file is not passed through dynamicString, so a nested path like "css/a.css" keeps its
          // slashes in the URL.
          Call("GET", _prefix + { _defaultPrefix } + "app/resources/" + implicitly[PathBindable[String]].unbind("file", file))
      
        case (file, false, true)  => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("download", false), ("encoded", true))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "app/resourcesencoded/" + implicitly[PathBindable[String]].unbind("file", file))
      
        case (file, true, false)  => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("download", true), ("encoded", false))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "app/resourcesdownload/" + implicitly[PathBindable[String]].unbind("file", file))
      
      }
    
    }
  
    /**
     * withPW true leads to test/fullscreen and false to jpro/stage, so both values are covered.
     */
    def fullscreen(name:String, withPW:Boolean): Call = {
      (name: String, withPW: Boolean) match {
      
        case (name, true) if true => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("withPW", true))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "test/fullscreen/" + dynamicString(implicitly[PathBindable[String]].unbind("name", name)))
      
        case (name, false)  => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("withPW", false))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "jpro/stage/" + dynamicString(implicitly[PathBindable[String]].unbind("name", name)))
      
      }
    
    }
  
    def jproApp(name:String): Call = {
      import ReverseRouteContext.empty
    
      Call("GET", _prefix + { _defaultPrefix } + "app/" + dynamicString(implicitly[PathBindable[String]].unbind("name", name)))
    }
  
    def jproAppSnapshotGet(name:String, url:String, width:Double, height:Double): Call = {
      import ReverseRouteContext.empty
    
      // All three query parameters are always included, each wrapped in Some. A Double is unbound
      // by its text form, so a width of 800 appears as width=800.0.
      Call("GET", _prefix + { _defaultPrefix } + "app/snapshot/" + dynamicString(implicitly[PathBindable[String]].unbind("name", name)) + queryString(List(Some(implicitly[QueryStringBindable[String]].unbind("url", url)), Some(implicitly[QueryStringBindable[Double]].unbind("width", width)), Some(implicitly[QueryStringBindable[Double]].unbind("height", height)))))
    }
  
    def plainFile(x:String): Call = {
      (x: String) match {
      
        // "index.html" maps to the bare prefix without `_defaultPrefix`. With prefix "/ctx", the
        // URL is "/ctx", not "/ctx/".
        case (x) if x == "index.html" => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("x", "index.html"))); _rrc
          Call("GET", _prefix)
      
        case (file) => 
          import ReverseRouteContext.empty
          // Any other name is appended unencoded after the separator, so paths with slashes keep
          // them.
          Call("GET", _prefix + { _defaultPrefix } + implicitly[PathBindable[String]].unbind("file", file))
      
      }
    
    }
  
    def all(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "test/all")
    }
  
    def fxstack(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "info/fxstack")
    }
  
    /**
     * Only the six listed levels have a route, and any other string throws a MatchError. For
     * example, "warn" gives info/log/warn.log.
     */
    def logfile(level:String): Call = {
      (level: String) match {
      
        case (level) if level == "info" => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("level", "info"))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "info/log/info.log")
      
        case (level) if level == "warn" => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("level", "warn"))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "info/log/warn.log")
      
        case (level) if level == "error" => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("level", "error"))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "info/log/error.log")
      
        case (level) if level == "activity" => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("level", "activity"))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "info/log/activity.log")
      
        case (level) if level == "console" => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("level", "console"))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "info/log/console.log")
      
        case (level) if level == "gradle" => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("level", "gradle"))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "info/log/gradle.log")
      
      }
    
    }
  
    def uploadFile(id:String, file:String): Call = {
      import ReverseRouteContext.empty
    
      // This is the POST counterpart of uploadFileOption and builds the same encoded id/file path.
      Call("POST", _prefix + { _defaultPrefix } + "upload/" + dynamicString(implicitly[PathBindable[String]].unbind("id", id)) + "/" + dynamicString(implicitly[PathBindable[String]].unbind("file", file)))
    }
  
    def jprojs(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "jpro/js/jpro.js")
    }
  
    def status(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "status")
    }
  
    /**
     * This works like genURL but inserts the encoded app name before the resource segment, while
     * file is still appended unencoded. Both flags true again has no case. For example, ("a.js",
     * false, "demo", true) with prefix "/" gives "/app/demo/resourcesencoded/a.js".
     */
    def genURLName(file:String, download:Boolean, name:String, encoded:Boolean): Call = {
      (file: String, download: Boolean, name: String, encoded: Boolean) match {
      
        case (file, false, name, false) if true => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("download", false), ("encoded", false))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "app/" + dynamicString(implicitly[PathBindable[String]].unbind("name", name)) + "/resources/" + implicitly[PathBindable[String]].unbind("file", file))
      
        case (file, false, name, true)  => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("download", false), ("encoded", true))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "app/" + dynamicString(implicitly[PathBindable[String]].unbind("name", name)) + "/resourcesencoded/" + implicitly[PathBindable[String]].unbind("file", file))
      
        case (file, true, name, false)  => 
          implicit lazy val _rrc = new ReverseRouteContext(Map(("download", true), ("encoded", false))); _rrc
          Call("GET", _prefix + { _defaultPrefix } + "app/" + dynamicString(implicitly[PathBindable[String]].unbind("name", name)) + "/resourcesdownload/" + implicitly[PathBindable[String]].unbind("file", file))
      
      }
    
    }
  
  }


}
