/*
 * Reads the jpro section anew from ConfigFactory on every call, so system properties changed after
 * ConfigFactory.invalidateCaches take effect; applications maps an application name to its class
 * name.
 */
package com.jpro.internal.config

import com.typesafe.config.ConfigFactory

case class AppDef(name: String, className: String)

object Config {

  /** The `jpro` section of application.conf, with the system properties over it. */
  def jpro_conf = ConfigFactory.load().getConfig("jpro")

  object JPRO {
    def mode = jpro_conf.getString("mode")
    def deployment = jpro_conf.getString("deployment")
    def logResourceAccess = jpro_conf.getBoolean("logResourceAccess")
  }

  object resolveConfig {
    def getAppDef(name: String): Option[AppDef] =
      // An unknown name yields None, because get gives null for it.
      Option(jpro_conf.getObject("applications").get(name)).map(className => AppDef(name, className.unwrapped.toString))
  }
}
