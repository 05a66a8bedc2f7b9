// Stand-in for the renderer's web API: the nodes of the open views by id, their file uploaders, and the URL rules of
// the resource routes.
package com.jpro

import java.net.URL

import javafx.scene.Node

object WebAPIImpl {
  class FileUploader { @volatile var uploadedFile: java.io.File = _ }
  class ExtendNode(node: Node) {
    def fileUploaderImpl = node.getProperties.computeIfAbsent("fileUploader", _ => new FileUploader).asInstanceOf[FileUploader]
  }

  private var nodes = Map.empty[Long, Node]
  private var lastID = 0L

  def register(node: Node): Long = synchronized { lastID += 1; nodes += lastID -> node; lastID }
  def unregister(id: Long): Unit = synchronized { nodes -= id }

  def getNodeByID(id: Long): Node = synchronized { nodes(id) }
  def toExtendNode(node: Node) = new ExtendNode(node)

  def isPublicURL(url: String) = url.startsWith("http:") || url.startsWith("https:")
  def normalizeURL(url: URL): URL = url.toURI.normalize.toURL
}
