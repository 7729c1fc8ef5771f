package com.qd.ui.jhdriveractivity

import com.qd.ui.base.PlainActivity

/** Records loading or unloading. */
class JhLoadDetailActivity : PlainActivity("装卸货")
