/*
 * Holds the ad slot identifiers as compile-time string constants, one per placement; each value is
 * the lowercase form of the constant's suffix, so callers can compare or pass them as plain
 * strings.
 */
package app.constants

object AdSlots {
    const val SLOT_O102 = "o102"

    const val SLOT_O101 = "o101"

    const val SLOT_O103 = "o103"

    const val SLOT_O104 = "o104"

    const val SLOT_T201 = "t201"

    const val SLOT_L201 = "l201"

    const val SLOT_FV602 = "fv602"

    const val SLOT_L501 = "l501"

    const val SLOT_L301 = "l301"

    const val SLOT_L302 = "l302"

    const val SLOT_FV501 = "fv501"

    const val SLOT_FV505 = "fv505"

    const val SLOT_FV502 = "fv502"

    const val SLOT_FV503 = "fv503"

    const val SLOT_FV601 = "fv601"

    const val SLOT_T506 = "t506"

    const val SLOT_FV701 = "fv701"

    const val SLOT_T702 = "t702"

    const val SLOT_F1 = "f1"

    const val SLOT_F2 = "f2"

    const val SLOT_FV101: String = "fv101"
}
