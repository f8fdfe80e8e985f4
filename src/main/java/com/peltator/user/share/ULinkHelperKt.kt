package com.peltator.user.share
