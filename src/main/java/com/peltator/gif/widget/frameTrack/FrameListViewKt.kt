package com.peltator.gif.widget.frameTrack
