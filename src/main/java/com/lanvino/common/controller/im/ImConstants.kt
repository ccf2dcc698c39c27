/*
 * Holds a shared limit on instant message length.
 */
package com.lanvino.common.controller.im

object ImConstants {
  const val MAX_IM_MESSAGE_LENGTH = 1000
}
