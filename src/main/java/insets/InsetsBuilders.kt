/*
 * Builders of window insets snapshots for windows older than API 30, one per API level the
 * caller tells apart; none of these windows report insets here, so each builds empty insets.
 */
package insets

import geometry.InsetValues

open class InsetsBuilder {
    fun build(): InsetsSnapshot = InsetsSnapshot { InsetValues(0, 0, 0, 0) }
}

class InsetsBuilder29 : InsetsBuilder()
class InsetsBuilder30 : InsetsBuilder()
class InsetsBuilder31 : InsetsBuilder()
class InsetsBuilder34 : InsetsBuilder()
class InsetsBuilder35 : InsetsBuilder()
class InsetsBuilder36 : InsetsBuilder()
