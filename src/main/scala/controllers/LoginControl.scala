/*
 * Mixed into controllers to gate a result behind basic authentication; the credentials are read
 * from the configuration on every call, so changes made after invalidating its caches apply at
 * once.
 */
package controllers

import java.nio.charset.StandardCharsets.UTF_8
import java.util.Base64

import play.api.mvc.{RequestHeader, Result, Results}

import com.jpro.internal.config.Config.jpro_conf

/** Guards a result with HTTP basic authentication once `jpro.user` and `jpro.password` are set. */
trait LoginControl {
  def check(result: Result, request: RequestHeader): Result =
    if (!jpro_conf.hasPath("user") || !jpro_conf.hasPath("password")) result
    else {
      val credentials = jpro_conf.getString("user") + ":" + jpro_conf.getString("password")
      // The whole header must match exactly, e.g. "Basic " followed by the Base64 of admin:secret.
      if (request.headers.get("Authorization").contains("Basic " + Base64.getEncoder.encodeToString(credentials.getBytes(UTF_8)))) result
      else Results.Unauthorized.withHeaders("WWW-Authenticate" -> "Basic realm=\"jpro\"")
    }
}
