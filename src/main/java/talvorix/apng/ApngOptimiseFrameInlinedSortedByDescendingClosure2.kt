package talvorix.apng

// Orders frames by descending width.
class ApngOptimiseFrameInlinedSortedByDescendingClosure2<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        // p1 is compared first, so the order is descending. Non-Frame elements throw.
        return compareValues((p1 as Frame).width, (p0 as Frame).width)
    }
}
