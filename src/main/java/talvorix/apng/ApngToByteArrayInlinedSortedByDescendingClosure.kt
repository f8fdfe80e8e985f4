package talvorix.apng

// Orders frames by descending height.
class ApngToByteArrayInlinedSortedByDescendingClosure<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        // With p1 before p0, taller frames sort ahead. A failed cast throws ClassCastException.
        return compareValues((p1 as Frame).height, (p0 as Frame).height)
    }

}
