package dralalio.launcher.scrollbar

/** The label the fast scroller shows while a row is under its thumb. */
class Scrollbar private constructor(val label: String) {
    companion object {
        /**
         * The only way to make one, since the constructor is private.
         */
        fun of(label: String) = Scrollbar(label)
    }
}
