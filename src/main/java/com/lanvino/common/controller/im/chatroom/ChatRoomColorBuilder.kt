/*
 * Derives a stable, opaque ARGB color from a string. Three salted hashes of the string pick the
 * lightness, chroma and hue. These values are converted from LCh to Lab, then to XYZ, then to
 * sRGB, and packed into an Int. No state is kept, so the same string always yields the same color.
 */
package com.lanvino.common.controller.im.chatroom

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

object ChatRoomColorBuilder {
    private const val TAG = "ChatRoomColorBuilder"

    private const val Xn = 0.95047
    private const val Yn = 1
    private const val Zn = 1.08883

    private val labDeltaThreshold = 0.206896552
    private val labLinearSlope = 0.12841855
    private val labDeltaOffset = 0.137931034

    /**
     * For each signed UTF-8 byte, multiplies the running hash by 31 ((hash shl 5) - hash) and adds
     * the byte, letting Int overflow wrap around.
     */
    private fun getHashCode(s: String): Int {
        var hash = 0
        for (s in s.toByteArray()) {
            hash = (hash shl 5) - hash + s
        }
        return hash
    }

    /**
     * Divides |hash| by Int.MAX_VALUE to get a fraction, scales it by the span width, floors it
     * and adds min; e.g. a fraction of 0.5 with 60..80 gives floor(0.5 * 21) + 60 = 70.
     */
    private fun getIntInRangeFromHash(string: String, min: Int, max: Int): Double {
        val hash = getHashCode(string)
        val value = abs(hash).toDouble() / Integer.MAX_VALUE * (max - min + 1)
        return floor(value) + min
    }

    /**
     * Each component hashes the string with a different suffix, so lightness, chroma and hue vary
     * independently; changing a suffix or a range changes every room's color.
     */
    fun getColorFromString(s: String): Int {
        val lumina = getIntInRangeFromHash(s + "lumina", 60, 80)
        val saturn = getIntInRangeFromHash(s + "saturm", 30, 80)
        val hubris = getIntInRangeFromHash(s + "hubris", 0, 360)
        return lch2Rgb(lumina, saturn, hubris)
    }

    private fun lch2Rgb(l: Double, c: Double, h: Double): Int {
        val e = lch2Lab(Triple(l, c, h))
        val rgb = lab2Rgb(e)

        val rV = Math.round(rgb.first).toInt()
        val gV = Math.round(rgb.second).toInt()
        val bV = Math.round(rgb.third).toInt()

        // Alpha is fixed at 0xff, and the masks keep each rounded channel inside its own byte.
        var color = (0xff shl 24) or (0x00ff0000 and (rV shl 16)) or
                (0x0000ff00 and (gV shl 8)) or (0x000000ff and bV)
        return color
    }

    /**
     * Converts polar to Cartesian: the hue in degrees becomes a = C·cos h and b = C·sin h; e.g. h
     * = 90 gives a ≈ 0 and b = C.
     */
    private fun lch2Lab(lch: Triple<Double, Double, Double>): Triple<Double, Double, Double> {
        val hr = Math.toRadians(lch.third)
        val a = cos(hr) * lch.second
        val b = sin(hr) * lch.second
        val l = lch.first
        return Triple(l, a, b)
    }

    private fun lab2Rgb(lab: Triple<Double, Double, Double>): Triple<Double, Double, Double> {
        // Here a and b are reused to hold the x and z terms of the inverse Lab step; e.g. L = 70
        // gives l = 86/116 ≈ 0.741 and y ≈ 0.407.
        val l: Double = (lab.first + 16) / 116
        var a: Double
        var b: Double
        val x: Double
        val y: Double
        val z: Double
        var r: Double
        var g: Double
        var blue: Double

        a = l + if (lab.second == 0.0) 0.0 else lab.second / 500
        b = l - if (lab.third == 0.0) 0.0 else lab.third / 200

        y = Yn * labXyz(l)
        x = Xn * labXyz(a)
        z = Zn * labXyz(b)

        // Multiplies linear XYZ by a matrix to get linear RGB; xyzRgb then gamma-encodes each
        // channel and scales it by 255.
        r = xyzRgb(3.2404542 * x - 1.5371385 * y - 0.4985314 * z)
        g = xyzRgb(-0.9692660 * x + 1.8760108 * y + 0.0415560 * z)
        blue = xyzRgb(0.0556434 * x - 0.2040259 * y + 1.0572252 * z)

        // Clamping to 0..255 keeps the rounded values within one byte when lch2Rgb packs them.
        val r255 = 255.0
        val maxR = max(min(r, r255), 0.0)
        val maxG = max(min(g, r255), 0.0)
        val maxB = max(min(blue, r255), 0.0)
        return Triple(maxR, maxG, maxB)
    }

    private fun xyzRgb(r: Double): Double {
        // Uses a linear segment near zero and a power curve above it; e.g. 1.0 gives 1.055 - 0.055
        // = 1.0, which becomes 255.
        val inc = if (r <= 0.00304) r * 12.92 else 1.055 * r.pow(1 / 2.4) - 0.055
        return (255 * inc)
    }

    private fun labXyz(t: Double): Double {
        // Cubes values above the threshold and uses the linear segment below it.
        return if (t > labDeltaThreshold) t * t * t else labLinearSlope * (t - labDeltaOffset)
    }
}
