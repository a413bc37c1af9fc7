/*
 * Lists the two app editions, regular and unlimited.
 */
package yo.lib.mp.model

enum class Edition { REGULAR, UNLIMITED }
