/*
 * Serves build details read once, on first use, from /git.properties on the class path, and
 * decodes URL-encoded UTF-8 text.
 */
package com.jpro.meta.stream

object UtilResource {

  // Written at build time by git-commit-id-maven-plugin.
  private lazy val build = {
    val properties = new java.util.Properties
    properties.load(getClass.getResourceAsStream("/git.properties"))
    properties
  }

  def JProVersion = build.getProperty("git.build.version")
  def gitCommit = build.getProperty("git.commit.id")
  def buildTime = build.getProperty("git.build.time")

  def decodeURL(url: String) = java.net.URLDecoder.decode(url, "UTF-8")
}
