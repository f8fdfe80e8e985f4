/*
 * Holds one frame list's view and paths, its original width, its original and current horizontal
 * bounds, and ratios; FrameContainerView changes these in place.
 */
package com.peltator.gif.widget.frameTrack

data class FramePiece(
    var frameView: FrameListView,
    var frameList: List<String>,
    var originalWidth: Int,
    var originalLeft: Int,
    var originalRight: Int,
    var currentLeft: Int,
    var currentRight: Int,
    var leftRatio: Float = 0f,
    var rightRatio: Float = 1f,
    var pieceRatio: Float = 1f
)
