// Stand-in for the GL renderer's image type: the Kotlin name for Sprite.
package rs.lib.mp.pixi

typealias Image = Sprite
